/*
 * Reports the result of uploadQini uploads back to the script over callScript. When a successful
 * key contains "tapBase", the x:funcName echoed in the response picks which success event is sent;
 * other successful keys send saveSucess, and a failure shows a toast.
 */
package com.cocos.game;

import android.util.Log;
import android.widget.Toast;

import com.cocos.lib.JsbBridgeWrapper;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

class QiniuSaveCompletion implements UpCompletionHandler {
    final AppActivity appActivity;

    QiniuSaveCompletion(final AppActivity appActivity) {
        super();
        this.appActivity = appActivity;
    }

    public void complete(final String key, final ResponseInfo responseInfo, final JSONObject jsonObject) {
        if (responseInfo.isOK()) {
            Log.i("qiniu", "Upload Success");
            Log.i("qiniu", "Upload Success,res=" + jsonObject.toString());
            // A substring match, so any key containing "tapBase" takes this branch.
            if (key.contains("tapBase")) {
                Log.i("qiniu", "594");
                // If the response lacks a field it needs, the exception is swallowed and no event
                // is sent. For example, funcName handleOffLineExp with offLineSpan "30" sends
                // "handleOffLineExpSucess30".
                try {
                    final String funcName = jsonObject.getString("x:funcName");
                    Log.i("qiniu", "funcName=" + funcName);
                    if (funcName.equals("handleOffLineExp")) {
                        Log.i("qiniu", "599");
                        final String offLineSpan = jsonObject.getString("x:offLineSpan");
                        JsbBridgeWrapper.getInstance().dispatchEventToScript("callScript", "handleOffLineExpSucess" + offLineSpan);
                    } else if (funcName.equals("handleZhuan")) {
                        Log.i("qiniu", "872");
                        JsbBridgeWrapper.getInstance().dispatchEventToScript("callScript", "handleZhuanSucess");
                    } else if (funcName.equals("playAdAndSave")) {
                        Log.i("qiniu", "599");
                        JsbBridgeWrapper.getInstance().dispatchEventToScript("callScript", "playAdAndSaveSucess");
                    } else if (funcName.equals("playAdAndSave2")) {
                        Log.i("qiniu", "745");
                        JsbBridgeWrapper.getInstance().dispatchEventToScript("callScript", "playAdTopOnAndSaveSucess");
                    }
                } catch (Exception ex) {
                }
            } else {
                Log.i("802", key);
                JsbBridgeWrapper.getInstance().dispatchEventToScript("callScript", "saveSucess");
            }
        } else {
            Log.i("qiniu", "Upload Fail");
            Toast.makeText(this.appActivity, "保存失败", Toast.LENGTH_LONG).show();
        }
        // Logs every completion, successful or not.
        Log.i("qiniu", key + ",\r\n " + responseInfo + ",\r\n " + jsonObject);
    }
}
