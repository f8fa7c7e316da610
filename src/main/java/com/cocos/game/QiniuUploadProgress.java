/*
 * Progress callback passed with uploadQini's options; it ignores every report, so progress is
 * neither shown nor tracked.
 */
package com.cocos.game;

import com.qiniu.android.storage.UpProgressHandler;

class QiniuUploadProgress implements UpProgressHandler {
    final AppActivity appActivity;

    QiniuUploadProgress(final AppActivity appActivity) {
        super();
        this.appActivity = appActivity;
    }

    public void progress(final String key, final double percent) {
    }
}
