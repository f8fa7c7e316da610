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

    public void complete(final String s, final ResponseInfo responseInfo, final JSONObject jsonObject) {
        if (responseInfo.isOK()) {
            Log.i("qiniu", "Upload Success");
            Log.i("qiniu", "Upload Success,res=" + jsonObject.toString());
            if (s.contains("tapBase")) {
                Log.i("qiniu", "594");
                try {
                    final String string = jsonObject.getString("x:funcName");
                    Log.i("qiniu", "funcName=" + string);
                    if (string.equals("handleOffLineExp")) {
                        Log.i("qiniu", "599");
                        final String string2 = jsonObject.getString("x:offLineSpan");
                        JsbBridgeWrapper.getInstance().dispatchEventToScript("callScript", "handleOffLineExpSucess" + string2);
                    } else if (string.equals("handleZhuan")) {
                        Log.i("qiniu", "872");
                        JsbBridgeWrapper.getInstance().dispatchEventToScript("callScript", "handleZhuanSucess");
                    } else if (string.equals("playAdAndSave")) {
                        Log.i("qiniu", "599");
                        JsbBridgeWrapper.getInstance().dispatchEventToScript("callScript", "playAdAndSaveSucess");
                    } else if (string.equals("playAdAndSave2")) {
                        Log.i("qiniu", "745");
                        JsbBridgeWrapper.getInstance().dispatchEventToScript("callScript", "playAdTopOnAndSaveSucess");
                    }
                } catch (Exception ex) {
                }
            } else {
                Log.i("802", s);
                JsbBridgeWrapper.getInstance().dispatchEventToScript("callScript", "saveSucess");
            }
        } else {
            Log.i("qiniu", "Upload Fail");
            Toast.makeText(this.appActivity, "保存失败", Toast.LENGTH_LONG).show();
        }
        Log.i("qiniu", s + ",\r\n " + responseInfo + ",\r\n " + jsonObject);
    }
}
