// Stand-in for the Tap ad kit (ad service): opens an ad's landing page in BrowserActivity, handing the
// presenter on through presenterRef, and a link in a WebViewDialogFragment.
package com.tapsdk.tapad.internal.router;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.internal.ui.views.web.BrowserActivity;
import com.tapsdk.tapad.internal.ui.views.web.WebViewDialogFragment;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class AdActionRouter {
    public static Reference<DownloadPresenter> presenterRef;

    public static void handleAdClick(Activity activity, boolean isViewClick, AdInfo info, DownloadPresenter presenter) {
        AdInfo.InteractionInfo interaction = isViewClick ? info.viewInteractionInfo : info.btnInteractionInfo;
        presenterRef = presenter == null ? null : new WeakReference<>(presenter);
        activity.startActivity(new Intent(activity, BrowserActivity.class)
                .putExtra("data", info)
                .putExtra("landing_url", interaction.landingUrl));
    }

    public static void openUrl(Activity activity, String url, AdInfo info) {
        if (activity instanceof FragmentActivity) {
            WebViewDialogFragment.newInstance("", url, false, info)
                    .show(((FragmentActivity) activity).getSupportFragmentManager(), WebViewDialogFragment.TAG);
        }
    }
}
