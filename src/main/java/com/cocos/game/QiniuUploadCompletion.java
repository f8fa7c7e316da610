/*
 * Completion callback for uploads that need no reply to the script, such as saveUserDataFromWeb
 * and testQini; it only logs the outcome and the full response.
 */
package com.cocos.game;

import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

class QiniuUploadCompletion implements UpCompletionHandler {
    final AppActivity appActivity;

    QiniuUploadCompletion(final AppActivity appActivity) {
        super();
        this.appActivity = appActivity;
    }

    public void complete(final String key, final ResponseInfo responseInfo, final JSONObject jsonObject) {
        Log.i("qiniu", responseInfo.isOK() ? "Upload Success" : "Upload Fail");
        Log.i("qiniu", key + ",\r\n " + responseInfo + ",\r\n " + jsonObject);
    }
}
