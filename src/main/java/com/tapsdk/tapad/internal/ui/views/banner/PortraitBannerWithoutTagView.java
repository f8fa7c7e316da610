/*
 * Renders a portrait banner ad from an AdInfo: title, description, icon, score, legal links, logo,
 * and an interaction button whose label, color and shake icon follow the download and install
 * state. render must run before the other public methods, because it stores the AdInfo, picks or
 * creates the DownloadPresenter and wires the click listeners. When render gets no presenter, the
 * view runs alone. It builds its own presenter whose callbacks feed back into
 * updateInteractionLayout, shows a close button, and reports show, click, close and download
 * events to the listener. The ad area, button, hot zone and shake callbacks route through
 * onInteractionButtonClick or AdActionRouter, and updateInteractionLayout also starts or stops the
 * shake controller.
 */
package com.tapsdk.tapad.internal.ui.views.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import shake.AcceleratorDetector;
import shake.RotationDetector;
import callback.RewardBannerEventCallback;

import com.bumptech.glide.Glide;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.internal.ApkFileHelper;
import com.tapsdk.tapad.internal.CancelDownloadAction;
import com.tapsdk.tapad.internal.AdType;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.internal.animation.ShakeController;
import com.tapsdk.tapad.internal.animation.ShakeDetector;
import com.tapsdk.tapad.internal.animation.ShakeDrawableSpan;
import com.tapsdk.tapad.internal.animation.ShakeListener;
import com.tapsdk.tapad.internal.router.AdActionRouter;
import com.tapsdk.tapad.internal.tracker.AdTracker;
import com.tapsdk.tapad.internal.tracker.EventTracker;
import com.tapsdk.tapad.internal.ui.views.HotZoneFrameLayout;
import com.tapsdk.tapad.internal.utils.AppInstallUtils;
import com.tapsdk.tapad.internal.utils.DensityUtils;
import com.tapsdk.tapad.internal.utils.FileSizeUtils;
import com.tapsdk.tapad.internal.utils.InteractionInfoUtils;
import com.tapsdk.tapad.internal.utils.MonitorUrlUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.text.DecimalFormat;

/**
 * Keep retains this class and its members when code shrinking runs.
 */
@Keep
public class PortraitBannerWithoutTagView extends RelativeLayout {

    private TextView portraitInteractionTextView;
    private TextView portraitRealScoreTextView;
    private ProgressBar portraitDownloadProgressBar;
    private FrameLayout portraitDownloadFrameLayout;
    private LinearLayout portraitScoreLinearLayout;
    private ImageView portraitCloseBannerImageView;
    private RelativeLayout portraitAdsRelativeLayout;
    private HotZoneFrameLayout portraitBannerAdHotZoneFrameLayout;
    private TextView portraitBannerAdLogoTextView;
    private ImageView portraitBannerAdLogoImageView;
    private LinearLayout portraitBannerAdLogoLinearLayout;
    private TextView portraitDescribeTextView;
    private TextView portraitPrivacyTextView;
    private TextView portraitPermissionTextView;
    private TextView portraitPrivacyVersionTextView;
    private TextView portraitSupplierTextView;
    /**
     * Assigned only in render, so the footer check in onAttachedToWindow can see it as null if the
     * view is attached before render.
     */
    private ImageView iconImageView;
    private RelativeLayout bannerFooterRelativeLayout;
    /**
     * True only when render was called without a presenter; it gates exposure tracking on attach
     * and every listener callback.
     */
    private boolean useAlone;

    /**
     * Lower bound for the visible progress bar: onProgressUpdate drops values at or below it and
     * updateInteractionLayout clamps up to it, e.g. progress 4 is shown as max(4, 10) = 10.
     */
    public static final int MIN_PROGRESS = 10;

    /**
     * Created once, on the first render with shake enabled, and reused by later renders; it is
     * stopped on pause, on detach and whenever the shake icon is not shown.
     */
    private ShakeController shakeController;

    /**
     * Single-angle detector, used only when the v2 shake config is off.
     */
    private ShakeDetector shakeDetector;

    /**
     * v2 detectors: the accelerometer and rotation detectors are always created and started
     * together.
     */
    private AcceleratorDetector shakeAcceleratorDetector;

    private RotationDetector shakeRotationDetector;

    /**
     * Requires both the caller's flag and the ad's shake config; the controller's onDisabled
     * callback clears it, so the next updateInteractionLayout drops the icon and stops the
     * controller.
     */
    private boolean shakeEnable = false;

    /**
     * Either supplied by the caller or built by initPresenter; updateInteractionLayout and
     * onInteractionButtonClick dereference it for download ads, so render must have set it first.
     */
    DownloadPresenter downloadPresenter;
    private AdInfo adInfo;
    TapBannerAd.BannerInteractionListener bannerInteractionListener;
    /**
     * Compared with AdType.NativeFeedAd.name() to hide the whole ad-logo block.
     */
    private String adType;

    /**
     * Receives the click area of every tracked interaction; render clears it to null when the
     * short overload is used.
     */
    private RewardBannerEventCallback rewardAdInnerBannerEventCallback = null;

    //v2
    private boolean isShakeV2Enable = false;

    /**
     * Green icon for the installed "open" state, white for the download states; both stay null
     * unless shake is enabled at render, and updateInteractionLayout then skips the span.
     */
    private Drawable greenShakeDrawable;
    private Drawable whiteShakeDrawable;

    /**
     * Every constructor only inflates and binds child views; no ad data exists until render.
     */
    public PortraitBannerWithoutTagView(Context context) {
        super(context);
        initView();
    }

    public PortraitBannerWithoutTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PortraitBannerWithoutTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PortraitBannerWithoutTagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Standalone presenter: every callback except progress re-renders the button from the
     * presenter's current state, so the label always reflects getDownloadState().
     */
    private void initPresenter() {
        downloadPresenter = new DownloadPresenter(getContext(), new DownloadPresenter.DownloadCallback() {
            @Override
            public void onInstallSuccess() {
                TapADLogger.d("install success");
                updateInteractionLayout();
            }

            @Override
            public void onProgressUpdate(int progress) {
                TapADLogger.d("updateDownloadProgress:" + progress);
                // Small values are ignored so the bar never falls below the floor that
                // updateInteractionLayout sets when the download starts.
                if (progress > MIN_PROGRESS) {
                    portraitDownloadProgressBar.setProgress(progress);
                }
            }


            @Override
            public void onInstallFail() {
                TapADLogger.d("install fail");
                updateInteractionLayout();
            }

            @Override
            public void onStateChanged() {
                updateInteractionLayout();
            }

            @Override
            public void onDownloadComplete() {
                updateInteractionLayout();
                // Refreshes first, then dispatches install right away, so a finished download
                // moves straight to installation without a second tap.
                downloadPresenter.dispatch(new DownloadPresenter.InstallAction(adInfo));
            }

            @Override
            public void onDownloadError() {
                TapADLogger.d("downloadError");
                updateInteractionLayout();
            }
        });
    }

    /**
     * Inflating with this as root attaches the layout's children to this view and returns this
     * view, so view.findViewById and findViewById search the same tree.
     */
    private void initView() {

        View view = inflate(getContext(), R.layout.portrait_banner_without_tag_view, this);

        portraitInteractionTextView = view.findViewById(R.id.portrait_interaction_text);
        portraitDownloadProgressBar = view.findViewById(R.id.portrait_download_progress);
        portraitDownloadFrameLayout = view.findViewById(R.id.portrait_download_frame);
        portraitScoreLinearLayout = view.findViewById(R.id.portrait_score_layout);
        portraitRealScoreTextView = view.findViewById(R.id.portrait_real_score_text);
        portraitCloseBannerImageView = view.findViewById(R.id.portrait_close_banner_image);

        portraitDescribeTextView = findViewById(R.id.describe_text);
        portraitPrivacyTextView = view.findViewById(R.id.privacy_text);
        portraitPermissionTextView = view.findViewById(R.id.permission_text);
        portraitPrivacyVersionTextView = view.findViewById(R.id.privacy_version_text);
        portraitSupplierTextView = view.findViewById(R.id.supplier_text);
        portraitBannerAdLogoTextView = view.findViewById(R.id.portrait_banner_ad_logo_text);
        portraitBannerAdLogoImageView = view.findViewById(R.id.portrait_banner_ad_logo_image);
        portraitAdsRelativeLayout = view.findViewById(R.id.portrait_ads_layout);
        portraitBannerAdLogoLinearLayout = view.findViewById(R.id.portrait_banner_ad_logo_layout);

        // render repeats this check, so the logo is also hidden when setType is called after
        // construction.
        if (TextUtils.equals(adType, AdType.NativeFeedAd.name())) {
            portraitBannerAdLogoTextView.setVisibility(GONE);
            portraitBannerAdLogoImageView.setVisibility(GONE);
            portraitBannerAdLogoLinearLayout.setVisibility(GONE);
        }

        portraitBannerAdHotZoneFrameLayout = view.findViewById(R.id.portrait_banner_ad_hot_zone);
        bannerFooterRelativeLayout = view.findViewById(R.id.banner_footer_layout);
    }

    /**
     * Adopts a caller-owned presenter; this view registers no callbacks on it and only reads its
     * state and dispatches actions.
     */
    private void providePresenter(DownloadPresenter downloadPresenter) {
        this.downloadPresenter = downloadPresenter;
    }

    /**
     * 如果View有parent,移除
     */

    private void tryToRemoveSelf() {
        // No-op when the view is not attached; the parent is assumed to be a ViewGroup.
        if (getParent() != null) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
        }
    }

    /**
     * Standalone mode only, and it runs on each attach, so re-attaching records another exposure.
     * The view tracker is used when present and enabled; otherwise the view monitor URLs are sent
     * with their headers.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (useAlone) {
            AdTracker tapADTrackerObject = adInfo.tapADTrackerObject;
            if (tapADTrackerObject != null && tapADTrackerObject.viewTracker != null && tapADTrackerObject.viewTracker.enabled) {
                tapADTrackerObject.viewTracker.track(null);
            } else {
                EventTracker.getInstance().sendMonitorUrls(adInfo.viewMonitorUrls, null,
                    adInfo.getViewMonitorHeaderListWrapper());
            }
            if (bannerInteractionListener != null) {
                bannerInteractionListener.onAdShow();
            }
            if (bannerFooterRelativeLayout != null && bannerFooterRelativeLayout.getViewTreeObserver() != null) {
                // One-shot check after layout: if the footer starts above the icon's bottom edge,
                // it is hidden. For example, an icon with top 40 and height 60 ends at 100, so a
                // footer with top 90 becomes GONE.
                bannerFooterRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // Removed before measuring, so the check runs once per attach; any
                            // failure, such as iconImageView still being null, is swallowed.
                            bannerFooterRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (bannerFooterRelativeLayout.getTop() < iconImageView.getTop() + iconImageView.getHeight()) {
                                bannerFooterRelativeLayout.setVisibility(GONE);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Cancels through whichever presenter is held, including one supplied by the caller, and stops
     * shake sensing; a stop failure is ignored.
     */
    @Override
    protected void onDetachedFromWindow() {
        TapADLogger.d("banner onDetachedFromWindow");
        super.onDetachedFromWindow();
        if (downloadPresenter != null) {
            downloadPresenter.dispatch(new CancelDownloadAction());
        }
        if (shakeController != null) {
            try {
                TapADLogger.e("TapAdShakeDetector onDetachedFromWindow destroy");
                shakeController.stop();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Only stops sensing; it restarts the next time updateInteractionLayout runs while the view is
     * VISIBLE.
     */
    public void onPause() {
        if (shakeController != null) {
            shakeController.stop();
        }
    }

    /**
     * Same as the full render with no reward callback.
     */
    public void render(Activity activity, AdInfo adInfo, DownloadPresenter downloadPresenter, TapBannerAd.BannerInteractionListener bannerInteractionListener, boolean shakeEnable) {
        render(activity, adInfo, downloadPresenter, bannerInteractionListener, shakeEnable, null);
    }

    /**
     * Order matters: the shake fields and drawables, then the presenter and mode, then the
     * listener must all be set before updateInteractionLayout runs. Listeners capture activity and
     * info, while the ad-area click reads the presenter field at click time.
     */
    public void render(final Activity activity, final AdInfo info, DownloadPresenter downloadPresenter,
                       TapBannerAd.BannerInteractionListener bannerInteractionListener, boolean shakeEnable, RewardBannerEventCallback rewardAdInnerBannerEventCallback) {
        this.rewardAdInnerBannerEventCallback = rewardAdInnerBannerEventCallback;

        this.shakeEnable = shakeEnable;
        adInfo = info;
        //v2
        isShakeV2Enable = InteractionInfoUtils.isShakeV2Enabled(adInfo.btnInteractionInfo);
        if (shakeEnable && InteractionInfoUtils.isShakeEnabled(adInfo.btnInteractionInfo)) {
            if (shakeController == null) {
                // The listener captures the activity of the first render that creates the
                // controller; later renders reuse it.
                shakeController = ShakeController.create(activity, new ShakeListener() {
                    @Override
                    public void onDisabled() {
                        PortraitBannerWithoutTagView.this.shakeEnable = false;
                    }

                    @Override
                    public void onShake(int clickArea) {
                        // A shake is treated as a tracked button click with the area reported by
                        // the controller.
                        onInteractionButtonClick(activity, clickArea);
                    }
                });
            }
            if (shakeDetector == null && !isShakeV2Enable) {
                shakeDetector = new ShakeDetector();
                float shakeAngle = info.btnInteractionInfo.extractShakeAngle();
                // A non-positive angle from the config leaves the detector's own default in place.
                if (shakeAngle > 0) {
                    shakeDetector.setShakeAngle(shakeAngle);
                }
            }
            if (shakeAcceleratorDetector == null && isShakeV2Enable) {
                shakeAcceleratorDetector = new AcceleratorDetector();
                shakeAcceleratorDetector.configure(
                        info.btnInteractionInfo.extractXShakeSpeedEnable(),
                        info.btnInteractionInfo.extractYShakeSpeedEnable(),
                        info.btnInteractionInfo.extractZShakeSpeedEnable(),
                        info.btnInteractionInfo.extractXShakeSpeed(),
                        info.btnInteractionInfo.extractYShakeSpeed(),
                        info.btnInteractionInfo.extractZShakeSpeed()
                );
            }
            if (shakeRotationDetector == null && isShakeV2Enable) {
                shakeRotationDetector = new RotationDetector();
                shakeRotationDetector.configure(
                        info.btnInteractionInfo.extractXShakeDegreeEnable(),
                        info.btnInteractionInfo.extractYShakeDegreeEnable(),
                        info.btnInteractionInfo.extractZShakeDegreeEnable(),
                        info.btnInteractionInfo.extractXShakeDegree(),
                        info.btnInteractionInfo.extractYShakeDegree(),
                        info.btnInteractionInfo.extractZShakeDegree()
                );
            }
            // Both icons get a 20dp square bounds so the span can draw them; only the tint
            // differs.
            greenShakeDrawable = getResources().getDrawable(R.drawable.shake_icon);
            greenShakeDrawable.setBounds(0, 0, DensityUtils.dp2px(getContext(), 20), DensityUtils.dp2px(getContext(), 20));
            greenShakeDrawable.setTint(getResources().getColor(R.color.interaction_green));

            whiteShakeDrawable = getResources().getDrawable(R.drawable.shake_icon);
            whiteShakeDrawable.setBounds(0, 0, DensityUtils.dp2px(getContext(), 20), DensityUtils.dp2px(getContext(), 20));
            whiteShakeDrawable.setTint(getResources().getColor(android.R.color.white));
        }
        // A missing presenter selects standalone mode: own presenter, visible close button, and
        // listener callbacks enabled.
        if (downloadPresenter == null) {
            initPresenter();
            useAlone = true;
            portraitCloseBannerImageView.setVisibility(VISIBLE);
            //设置logo位置
            if (info.closeButtonInfo.position == 0) {
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) portraitBannerAdLogoLinearLayout.getLayoutParams();
                params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                params1.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) portraitCloseBannerImageView.getLayoutParams();
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                params2.addRule(RelativeLayout.ALIGN_PARENT_END, -1);
            } else {
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) portraitBannerAdLogoLinearLayout.getLayoutParams();
                params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                params1.addRule(RelativeLayout.ALIGN_PARENT_END, -1);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) portraitCloseBannerImageView.getLayoutParams();
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                params2.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
            }
            // Needed so the newly added alignment rules take effect.
            portraitBannerAdLogoLinearLayout.requestLayout();
            portraitCloseBannerImageView.requestLayout();

        } else {
            // Shared mode hides the close button, and useAlone false suppresses every listener
            // callback from this view.
            useAlone = false;
            providePresenter(downloadPresenter);
            portraitCloseBannerImageView.setVisibility(GONE);
        }
        this.bannerInteractionListener = bannerInteractionListener;

        TextView portraitBannerAdTitleTextView = findViewById(R.id.portrait_title_text);
        portraitBannerAdTitleTextView.setText(info.materialInfo.title);

        TextView portraitDescriptionTextView = findViewById(R.id.portrait_description_text);
        portraitDescriptionTextView.setText(info.materialInfo.description);

        iconImageView = findViewById(R.id.portrait_icon_image);

        // Loading with the application context ties the Glide request to the application lifecycle
        // rather than the activity.
        Glide.with(activity.getApplicationContext()).load(info.appInfo.appIconImage.imageUrl).into(iconImageView);

        // Runs after adInfo, the presenter and the shake drawables are in place, since it reads
        // all of them.
        updateInteractionLayout();

        portraitAdsRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored when the ad has no view interaction info. Otherwise the click
                // is reported with area 3, or through the click monitor URLs, before the router
                // handles it.
                if (info.viewInteractionInfo == null) {
                    return;
                }
                AdTracker tapADTrackerObject = info.tapADTrackerObject;
                if (tapADTrackerObject != null) {
                    tapADTrackerObject.trackClick(3, null);
                } else {
                    EventTracker.getInstance().sendClickMonitor(info.clickMonitorUrls,
                        info.viewInteractionInfo,
                        info.getClickMonitorHeaderListWrapper());
                }
                AdActionRouter.handleInteraction(activity, true, info, PortraitBannerWithoutTagView.this.downloadPresenter);
                if (bannerInteractionListener != null && useAlone) {
                    bannerInteractionListener.onAdClick();
                }
            }
        });

        // updateInteractionLayout makes this frame visible only in the STARTED state, so this
        // handler runs only while the progress bar is shown.
        portraitDownloadFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PortraitBannerWithoutTagView.this.downloadPresenter != null) {
                    PortraitBannerWithoutTagView.this.downloadPresenter.dispatch(new DownloadPresenter.OpenAppAction());
                }
            }
        });

        portraitInteractionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button reports click area 0.
                onInteractionButtonClick(activity, 0);
            }
        });
        // Only positive scores are shown. "#.0" keeps one decimal with half-even rounding and no
        // leading zero, e.g. 8.75 becomes "8.8" and 0.5 becomes ".5".
        portraitScoreLinearLayout.setVisibility(info.appInfo.tapScore > 0 ? VISIBLE : GONE);
        if (info.appInfo.tapScore > 0) {
            try {
                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                String score = decimalFormat.format(info.appInfo.tapScore);
                portraitRealScoreTextView.setText(score);
            } catch (Exception e) {
            }
        }


        portraitCloseBannerImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared on the AdInfo itself, so only the first such tap becomes a
                // tracked interaction with area 10; the next tap closes.
                if (info.isFirstPassiveTransfer && info.isCloseTransferEnable) {
                    // 只有第一次被动关闭且开启了关闭跳转才会触发跳转
                    info.isFirstPassiveTransfer = false;
                    onInteractionButtonClick(activity, 10);
                    return;
                }
                // Detaching triggers onDetachedFromWindow, which cancels the download and stops
                // shaking; onAdClose is sent only in standalone mode.
                tryToRemoveSelf();
                if (bannerInteractionListener != null && useAlone) {
                    bannerInteractionListener.onAdClose();
                }
            }
        });

        // Each legal link is visible only when its URL is non-empty and opens through the router
        // with the ad info.
        portraitDescribeTextView.setVisibility(TextUtils.isEmpty(info.appInfo.appDescUrl) ? GONE : VISIBLE);
        portraitDescribeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdActionRouter.openLink(activity, info.appInfo.appDescUrl, info);
            }
        });

        portraitPrivacyTextView.setVisibility(TextUtils.isEmpty(info.appInfo.appPrivacyPolicy) ? GONE : VISIBLE);
        portraitPrivacyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdActionRouter.openLink(activity, info.appInfo.appPrivacyPolicy, info);
            }
        });

        portraitPermissionTextView.setVisibility(TextUtils.isEmpty(info.appInfo.appPermissionsLink) ? GONE : VISIBLE);
        portraitPermissionTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdActionRouter.openLink(activity, info.appInfo.appPermissionsLink, info);
            }
        });

        // Missing or empty version and developer values clear the text, so a reused view does not
        // keep values from a previous ad.
        String appVersion = info.appInfo.appVersion;

        if (appVersion != null && appVersion.length() > 0) {
            String versionText = String.format(getResources().getString(R.string.app_version_format), info.appInfo.appVersion);
            portraitPrivacyVersionTextView.setText(versionText);
        } else {
            portraitPrivacyVersionTextView.setText("");
        }

        String appDeveloper = info.appInfo.appDeveloper;

        if (appDeveloper != null && appDeveloper.length() > 0) {
            portraitSupplierTextView.setText(info.appInfo.appDeveloper);
        } else {
            portraitSupplierTextView.setText("");
        }

        if (TextUtils.equals(adType, AdType.NativeFeedAd.name())) {
            portraitBannerAdLogoTextView.setVisibility(View.GONE);
            portraitBannerAdLogoImageView.setVisibility(View.GONE);
            portraitBannerAdLogoLinearLayout.setVisibility(View.GONE);
        } else {
            // The logo image shows only when logoStatus is 1. A custom title is used only when it
            // has 1 to 4 characters: "AD" is kept, while a 9-character title falls back to the
            // default string.
            portraitBannerAdLogoImageView.setVisibility(info.logoInfo.logoStatus == 1 ? View.VISIBLE : View.GONE);
            String logoTitle = getResources().getString(R.string.ad_logo_default_title);

            if (info.logoInfo.logoTitle != null && info.logoInfo.logoTitle.length() > 0 && info.logoInfo.logoTitle.length() < 5) {
                logoTitle = info.logoInfo.logoTitle;
            }

            // The image is loaded only when a non-empty URL exists; otherwise the view keeps its
            // layout image.
            if (info.logoInfo.logoImage != null && !TextUtils.isEmpty(info.logoInfo.logoImage.imageUrl)) {
                Glide.with(portraitBannerAdLogoImageView.getContext())
                    .load(info.logoInfo.logoImage.imageUrl)
                    .into(portraitBannerAdLogoImageView);
            }

            portraitBannerAdLogoTextView.setText(logoTitle);
        }

        // The hot zone is shown and clickable only when enabled in the button config, and it
        // reports click area 1.
        boolean enableInteractionArea = InteractionInfoUtils.isHotZoneEnabled(info.btnInteractionInfo);

        portraitBannerAdHotZoneFrameLayout.setVisibility(enableInteractionArea ? View.VISIBLE : View.GONE);

        if (enableInteractionArea) {
            portraitBannerAdHotZoneFrameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInteractionButtonClick(activity, 1);
                }
            });
        }
    }

    /**
     * Read by render, so it must be called before render to take effect there.
     */
    public void setType(String adType) {
        this.adType = adType;
    }

    public void onInteractionButtonClick(Activity activity, int clickArea) {
        onInteractionButtonClick(activity, clickArea, true);
    }

    /**
     * With needTracker false, the click is neither reported nor passed to the reward callback;
     * only the action runs. The tracker object is preferred, and otherwise the click monitor URLs
     * carry the click area.
     */
    public void onInteractionButtonClick(Activity activity, int clickArea, boolean needTracker) {
        if (needTracker) {
            AdTracker tapADTrackerObject = adInfo.tapADTrackerObject;
            if (tapADTrackerObject != null) {
                tapADTrackerObject.trackClick(clickArea, null);
            } else {
                EventTracker.getInstance()
                    .sendMonitorUrls(MonitorUrlUtils.withClickArea(adInfo.clickMonitorUrls, clickArea), null,
                        adInfo.getClickMonitorHeaderListWrapper());
            }
            if (rewardAdInnerBannerEventCallback != null) {
                rewardAdInnerBannerEventCallback.onInteraction(clickArea);
            }
        }
        // interaction type 1: app download
        if (adInfo.btnInteractionInfo.interactionType == 1) {
            // Decision order for download ads. If the app is installed and not downloading, it is
            // launched. DEFAULT or ERROR starts a download. STARTED returns before
            // onDownloadClick. An existing APK is installed, and anything else resumes.
            DownloadPresenter.DownloadState currentState = downloadPresenter.getDownloadState();
            if (currentState != DownloadPresenter.DownloadState.STARTED && AppInstallUtils.isInstalled(activity, adInfo.appInfo.packageName)) {
                if (!AppInstallUtils.launchApp(activity, adInfo.appInfo.packageName)) {
                    TapADLogger.d("PortraitBannerView 打开异常");
                }
            } else if (currentState == DownloadPresenter.DownloadState.DEFAULT || currentState == DownloadPresenter.DownloadState.ERROR) {
                // Refreshes the button before dispatching the download action, using the state as
                // it is before that action.
                updateInteractionLayout();
                downloadPresenter.dispatch(new DownloadPresenter.DownloadAction(adInfo));
            } else if (currentState == DownloadPresenter.DownloadState.STARTED) {
                //这里做防重入
                return;
            } else if (ApkFileHelper.getApkFile(getContext(), adInfo).exists()) {
                downloadPresenter.dispatch(new DownloadPresenter.InstallAction(adInfo));
            } else {
                downloadPresenter.dispatch(new DownloadPresenter.ResumeAction(adInfo));
            }
            // Reached by every download branch except STARTED, and only in standalone mode.
            if (null != bannerInteractionListener && useAlone) {
                bannerInteractionListener.onDownloadClick();
            }
        } else {
            // Non-download interactions go to the router with false, unlike the ad-area click,
            // which passes true.
            AdActionRouter.handleInteraction(activity, false,
                adInfo,
                downloadPresenter);
        }
    }

    /**
     * No-op before render. For download ads, the download styling is used while STARTED or not
     * installed; otherwise the button becomes a green "open" button with the green icon. Other ads
     * show btnName, or the default open text when it is empty.
     */
    public void updateInteractionLayout() {
        if (adInfo == null) {
            return;
        }
        Drawable curDrawable = whiteShakeDrawable;
        boolean showShakeDrawable = true;
        // interaction type 1: app download
        if (adInfo.btnInteractionInfo.interactionType == 1) {
            DownloadPresenter.DownloadState currentState = downloadPresenter.getDownloadState();
            if (currentState == DownloadPresenter.DownloadState.STARTED || !AppInstallUtils.isInstalled(getContext(), adInfo.appInfo.packageName)) {
                portraitInteractionTextView.setBackgroundResource(R.drawable.interaction_button_background);
                portraitInteractionTextView.setTextColor(getResources().getColor(android.R.color.white));

                int progress = downloadPresenter.getProgress();
                if (currentState == DownloadPresenter.DownloadState.DEFAULT || currentState == DownloadPresenter.DownloadState.ERROR) {
                    // The size variant is used only when apkSize is positive and appSize passes
                    // FileSizeUtils.isValidSize; appSize is the value formatted into the label.
                    if (adInfo.appInfo.apkSize > 0 && FileSizeUtils.isValidSize(adInfo.appInfo.appSize)) {
                        portraitInteractionTextView.setText(String.format(getContext().getString(R.string.interaction_download_with_size), adInfo.appInfo.appSize));
                    } else {
                        portraitInteractionTextView.setText(R.string.interaction_download);
                    }
                    portraitDownloadFrameLayout.setVisibility(GONE);
                    portraitInteractionTextView.setVisibility(VISIBLE);
                } else if (currentState == DownloadPresenter.DownloadState.STARTED) {
                    portraitDownloadFrameLayout.setVisibility(VISIBLE);
                    // The download frame replaces the button and the shake icon is suppressed,
                    // because the frame is what is visible.
                    portraitDownloadProgressBar.setProgress(Math.max(progress, MIN_PROGRESS));
                    portraitInteractionTextView.setVisibility(GONE);
                    showShakeDrawable = false;
                } else {
                    portraitDownloadFrameLayout.setVisibility(GONE);
                    portraitInteractionTextView.setVisibility(VISIBLE);
                    portraitInteractionTextView.setText(R.string.interaction_continue);

                }

            } else {
                portraitInteractionTextView.setText(R.string.interaction_open);
                portraitInteractionTextView.setBackgroundResource(R.drawable.interaction_button_open_background);
                portraitInteractionTextView.setTextColor(getResources().getColor(R.color.interaction_green));
                portraitDownloadFrameLayout.setVisibility(GONE);
                curDrawable = greenShakeDrawable;
            }
        } else {
            if (adInfo.btnName != null && adInfo.btnName.length() > 0) {
                portraitInteractionTextView.setText(adInfo.btnName);
            } else {
                portraitInteractionTextView.setText(R.string.interaction_open);
            }
        }
        // Every branch that leaves showShakeDrawable true has just set fresh text, so the "$"
        // placeholder never piles up. For example, "Download" becomes "$Download" with the span
        // over index 0 to 1, so the icon is drawn in place of "$".
        if (showShakeDrawable && shakeEnable && adInfo != null && curDrawable != null && InteractionInfoUtils.isShakeEnabled(adInfo.btnInteractionInfo)) {
            ShakeDrawableSpan span = new ShakeDrawableSpan(curDrawable, 0, DensityUtils.dp2px(getContext(), 4));
            SpannableString spannableString = new SpannableString("$" + portraitInteractionTextView.getText().toString());
            spannableString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            portraitInteractionTextView.setText(spannableString);
            // Without a controller, for example when shake was disabled at the first render, the
            // icon can show but nothing starts.
            if (shakeController == null) {
                return;
            }
            // Sensors run only while this view's own visibility is VISIBLE; v2 starts both
            // detectors and v1 starts only the angle detector.
            if (getVisibility() == VISIBLE) {
                if (isShakeV2Enable) {
                    shakeController.start(shakeAcceleratorDetector);
                    shakeController.start(shakeRotationDetector);
                } else {
                    shakeController.start(shakeDetector);
                }
            } else {
                shakeController.stop();
            }
        } else if (shakeController != null) {
            shakeController.stop();
        }
    }
}
