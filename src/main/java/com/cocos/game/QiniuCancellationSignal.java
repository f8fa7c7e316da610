/*
 * Supplies Qiniu uploads with a cancellation check that always answers false, so uploadQini
 * uploads are never cancelled.
 */
package com.cocos.game;

import com.qiniu.android.storage.UpCancellationSignal;

class QiniuCancellationSignal implements UpCancellationSignal {
    final AppActivity appActivity;

    QiniuCancellationSignal(final AppActivity appActivity) {
        super();
        this.appActivity = appActivity;
    }

    public boolean isCancelled() {
        return false;
    }
}
