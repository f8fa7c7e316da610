/*
 * Shows a URL full-screen in a frameless dialog hosting an ADWebView, with back and close buttons
 * and an optional automatic dismissal. The newInstance factories pack the title, URL, auto-close
 * flag, landing headers and ad into the fragment arguments. onViewCreated binds the views and
 * calls initView. initView installs the web view client delegate (the one set through
 * setWebViewClientDelegate, or an empty one) and then calls loadWebView. loadWebView reads the
 * arguments back to configure monitoring and load the page. onStart stretches the dialog window to
 * fill the screen with a transparent background.
 */
package com.tapsdk.tapad.internal.ui.views.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.network.header.HeaderUtils;
import com.tapsdk.tapad.internal.utils.WindowUtils;
import com.tapsdk.tapad.internal.view.dialog.BaseDialogFragment;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.LandingHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class WebViewDialogFragment extends BaseDialogFragment {

    public static final String TAG = WebViewDialogFragment.class.getSimpleName();

    protected static final String ARGUMENT_TITLE = "argument_title";
    protected static final String ARGUMENT_URL = "argument_url";
    /**
     * loadWebView defaults this to true. Only the factory taking an AdInfo without headers stores
     * false, so that factory alone skips the monitor URLs.
     */
    protected static final String ARGUMENT_IS_LANDING_PAGE = "argument_is_landing_page";
    protected static final String ARGUMENT_AUTO_CLOSE = "argument_auto_close";

    public static final String WEIXIN = "weixin";

    @Nullable
    private AdInfo adInfo;

    /**
     * Read once, by initView, so it takes effect only if set before the view is created.
     */
    @Nullable
    protected ADWebView.WebViewClientDelegate tdsWebViewClientDelegate;

    @Nullable
    protected ImageView webBackImageView;

    @Nullable
    protected ImageView webCloseImageView;

    protected ADWebView containerWebView;

    protected static final String ARGUMENT_LIST_DYNAMIC_HEADERS = "argument_list_dynamic_headers";
    protected static final String ARGUMENT_ADINFO = "argument_list_adinfo";


    public WebViewDialogFragment() {
    }

    @Deprecated
    public static WebViewDialogFragment newInstance(String title, String url, boolean autoClose) {
        // Forwards with no headers and no ad, so the page loads without extra headers and without
        // ad monitoring.
        return newInstance(title, url, autoClose, null, null);
    }

    public static WebViewDialogFragment newInstance(String title, String url, boolean autoClose, AdInfo adInfo) {
        Bundle args = new Bundle();

        WebViewDialogFragment fragment = new WebViewDialogFragment();
        // The Bundle is attached before it is filled. It is the same object, so the later puts
        // still reach the fragment's arguments.
        fragment.setArguments(args);
        if (!TextUtils.isEmpty(title)) {
            args.putString(ARGUMENT_TITLE, title);
        }
        if (!TextUtils.isEmpty(url)) {
            args.putString(ARGUMENT_URL, url);
        }
        args.putBoolean(ARGUMENT_AUTO_CLOSE, autoClose);
        args.putBoolean(ARGUMENT_IS_LANDING_PAGE, false);
        if (adInfo != null) {
            args.putParcelable(ARGUMENT_ADINFO, adInfo);
        }

        return fragment;
    }

    public static WebViewDialogFragment newInstance(String title, String url, boolean autoClose,
                                                    List<LandingHeader> headers) {
        return newInstance(title, url, autoClose, headers, null);
    }

    public static WebViewDialogFragment newInstance(String title, String url, boolean autoClose,
                                                    List<LandingHeader> headers, AdInfo adInfo) {
        Bundle args = new Bundle();

        WebViewDialogFragment fragment = new WebViewDialogFragment();
        fragment.setArguments(args);
        if (!TextUtils.isEmpty(title)) {
            args.putString(ARGUMENT_TITLE, title);
        }
        if (!TextUtils.isEmpty(url)) {
            args.putString(ARGUMENT_URL, url);
        }
        args.putBoolean(ARGUMENT_AUTO_CLOSE, autoClose);
        // An empty header list is not stored, so loadWebView then uses the plain loadUrl overload.
        if (headers != null && headers.size() > 0) {
            args.putParcelableArrayList(ARGUMENT_LIST_DYNAMIC_HEADERS, new ArrayList<>(headers));
        }
        if (adInfo != null) {
            args.putParcelable(ARGUMENT_ADINFO, adInfo);
        }
        return fragment;
    }

    private void bindView(View rootView) {
        webBackImageView = rootView.findViewById(R.id.web_back);
        webCloseImageView = rootView.findViewById(R.id.web_close);

        containerWebView = rootView.findViewById(R.id.container_web_view);
    }

    private void loadWebView() {
        Activity activity = getActivity();
        // Nothing is loaded once the hosting activity is gone or destroyed.
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        String url = bundle.getString(ARGUMENT_URL, "");
        Parcelable parcelable = bundle.getParcelable(ARGUMENT_ADINFO);
        AdInfo adInfo = null;
        // A parcelable of another type is caught and leaves adInfo null, which skips all
        // monitoring setup.
        try {
            adInfo = (AdInfo) parcelable;
        } catch (Throwable ignore) {
        }

        if (adInfo != null) {
            // Defaults to true, so arguments without this key still get the ad's monitor URLs.
            boolean isLandingPage = bundle.getBoolean(ARGUMENT_IS_LANDING_PAGE, true);
            if (isLandingPage) {
                containerWebView.setMonitorUrls(adInfo.innerBrowserMonitorUrls);
            }
            containerWebView.setTrackId(adInfo.trackId);
            containerWebView.setSampleRatio(adInfo.sampleRatioComplianceOpen);
            containerWebView.enableSdkDebugLog(adInfo.isEnableSdkLog());
        }

        if (!TextUtils.isEmpty(url)) {
            List<LandingHeader> landingHeaders = bundle.getParcelableArrayList(ARGUMENT_LIST_DYNAMIC_HEADERS);
            Map<String, String> map = new HashMap<>();
            if (landingHeaders != null) {
                for (int i = 0; i < landingHeaders.size(); i++) {
                    // 插入dynamic Headers
                    map.putAll(HeaderUtils.buildHeaders(landingHeaders));
                }
            }
            // Without any headers, the overload without a header map is used.
            if (map.size() > 0) {
                containerWebView.loadUrl(url, map);
            } else {
                containerWebView.loadUrl(url);
            }
            boolean autoClose = bundle.getBoolean(ARGUMENT_AUTO_CLOSE, false);
            if (autoClose) {
                // The Handler is bound to the looper of the calling thread. It dismisses the
                // dialog 2000 ms after the load is started, whether or not the page has finished.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissIfShowing();
                    }
                }, 2000);
            }
        }
    }

    protected void initView() {
        Activity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        webBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the page history and dismisses the dialog only when there is none.
                // Close dismisses it directly.
                if (containerWebView.canGoBack()) {
                    containerWebView.goBack();
                } else {
                    dismissIfShowing();
                }
            }
        });
        webCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The delegate is installed before loadWebView runs, so it gets callbacks from the first
        // page load on.
        if (tdsWebViewClientDelegate != null) {
            containerWebView.setWebViewClientDelegate(tdsWebViewClientDelegate);
        } else {
            containerWebView.setWebViewClientDelegate(new ADWebView.WebViewClientDelegate() {
                @Override
                public void onClose() {

                }

                @Override
                public void onPageFinished(String url) {

                }

                @Override
                public void onUrlLoading(String url) {

                }

                @Override
                public void onPageStarted(String url) {

                }
            });
        }

        loadWebView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No frame, with a translucent no-action-bar theme, so the dialog can be stretched over
        // the whole screen in onStart.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_NoActionBar_TranslucentDecor);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view_dialog, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        Activity activity = getActivity();
        Dialog dialog = getDialog();
        // Window changes are skipped when there is no live activity, no dialog or no window.
        if (activity == null || activity.isDestroyed() || dialog == null || dialog.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // A transparent background keeps the theme's own dialog background from showing around the
        // web view.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowUtils.setFullScreen(getDialog().getWindow());

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView uses the views found here, so binding must come first.
        bindView(view);
        initView();
    }

    /**
     * Has an effect only when called before onViewCreated, because initView reads the field just
     * once.
     */
    public void setWebViewClientDelegate(@Nullable ADWebView.WebViewClientDelegate tdsWebViewClientDelegate) {
        this.tdsWebViewClientDelegate = tdsWebViewClientDelegate;
    }
}
