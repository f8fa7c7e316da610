/*
 * Builds and drives a landscape banner ad. initView inflates the layout and caches its child
 * views, then render fills them from an AdInfo, wires the click handlers and can set up shake
 * detection. The banner either runs standalone, creating its own DownloadPresenter and reporting
 * shows, clicks and closes to the host listener, or is embedded with a presenter supplied by its
 * caller, which suppresses those host callbacks. Button taps, shakes, the hot zone and the
 * close-transfer path all go through onInteractionButtonClick, which either routes the ad click or
 * advances the download, open and install cycle. updateInteractionLayout redraws the button from
 * the presenter's download state and starts or stops shake detection, and it runs again on
 * presenter callbacks and window visibility changes. render must run before the interaction and
 * layout methods, which read adInfo.
 */
package com.tapsdk.tapad.internal.ui.views.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.internal.AdEventDispatcher;
import com.tapsdk.tapad.internal.ApkFileHelper;
import com.tapsdk.tapad.internal.CancelDownloadAction;
import com.tapsdk.tapad.internal.DownloadPresenter;
import com.tapsdk.tapad.internal.animation.ShakeController;
import com.tapsdk.tapad.internal.animation.ShakeDetector;
import com.tapsdk.tapad.internal.animation.ShakeDrawableSpan;
import com.tapsdk.tapad.internal.animation.ShakeListener;
import com.tapsdk.tapad.internal.router.AdActionRouter;
import com.tapsdk.tapad.internal.tracker.EventTracker;
import com.tapsdk.tapad.internal.tracker.ExposureHandler;
import com.tapsdk.tapad.internal.ui.views.HotZoneFrameLayout;
import com.tapsdk.tapad.internal.ui.views.TagView;
import com.tapsdk.tapad.internal.ui.views.web.BottomDownloadingView.DownloadingListener;
import com.tapsdk.tapad.internal.utils.ActivityUtils;
import com.tapsdk.tapad.internal.utils.AppInstallUtils;
import com.tapsdk.tapad.internal.utils.DensityUtils;
import com.tapsdk.tapad.internal.utils.FileSizeUtils;
import com.tapsdk.tapad.internal.utils.InteractionInfoUtils;
import com.tapsdk.tapad.internal.utils.MonitorUrlUtils;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.text.DecimalFormat;

import shake.AcceleratorDetector;
import shake.RotationDetector;
import reward.RewardBannerEventCallback;

/**
 * \~chinese 横向样式Banner view
 * \~english Landscape style banner view
 */
@Keep
public class LandscapeBannerView extends RelativeLayout {

    /**
     * Child views looked up once by initView from the inflated landscape_banner layout; render and
     * updateInteractionLayout rely on them being non-null.
     */
    private TextView landscapeInteractionTextView;
    private ProgressBar landscapeDownloadProgressBar;
    private FrameLayout landscapeDownloadFrameLayout;
    private RelativeLayout landscapeScoreRelativeLayout;
    private TextView landscapeRealScoreTextView;
    private ImageView landscapeCloseBannerImageView;
    private TextView landscapeDescribeTextView;
    private TextView landscapeSupplierTextView;
    private TextView landscapePermissionTextView;
    private TextView landscapePrivacyVersionTextView;
    private TextView landscapePrivacyTextView;
    private TextView landscapeBannerAdLogoTextView;
    private ImageView landscapeBannerAdLogoImageView;

    private RelativeLayout landscapeAdsMasterRelativeLayout;
    LinearLayout landscapeBannerAdLogoLinearLayout;
    /**
     * Whether shake interaction is allowed: set from render's isSupportShake and cleared when the
     * shake controller reports shake disabled. updateInteractionLayout decorates the button and
     * starts detection only while it is true.
     */
    private boolean shakeEnable = false;
    /**
     * Floor for the visible download progress: progress callbacks at or below 10 are ignored, and
     * the STARTED layout shows at least 10, so a download at 3 is drawn as 10.
     */
    public static final int MIN_PROGRESS = 10;


    /**
     * Optional enlarged tap area; it is shown, and its clicks are handled as interaction type 1,
     * only when the ad's button info enables a hot zone.
     */
    HotZoneFrameLayout landscapeBannerAdHotZoneFrameLayout;
    private AdInfo adInfo;

    /**
     * Drives download, install and cancel; either created by initPresenter for a standalone banner
     * or handed in by render's caller.
     */
    DownloadPresenter downloadPresenter;
    TapBannerAd.BannerInteractionListener bannerInteractionListener;

    /**
     * Created on the first shake-capable render and then reused; its listener sends each shake to
     * onInteractionButtonClick with the type it reports.
     */
    private ShakeController shakeController;
    /**
     * Detector used when the V2 shake mode is off; V2 uses the accelerator and rotation detectors
     * instead.
     */
    private ShakeDetector shakeDetector;
    /**
     * Exposure tracking bound to this view; started only for standalone banners at the end of
     * render.
     */
    private ExposureHandler exposureHandler = new ExposureHandler(this);


    /**
     * Tinted shake icons, built only when render sets up shake; otherwise they stay null, which
     * updateInteractionLayout checks before decorating the button.
     */
    private Drawable greenShakeDrawable;
    private Drawable whiteShakeDrawable;

    private TagView tagView;

    /**
     * True when the banner sits inside an in-app browser: the body click is ignored, the button
     * always follows the download path, and the close button is delegated to onParentViewListener.
     */
    private boolean isInnerBrowser = false;
    private DownloadingListener onParentViewListener = null;

    /**
     * Chooses between the single legacy detector and the V2 accelerator plus rotation pair; read
     * again from the button interaction info on every render.
     */
    private boolean isShakeV2Enable = false;

    // \~chinese 加速度传感器
    // \~english Acceleration sensor
    private AcceleratorDetector shakeAcceleratorDetector;

    // \~chinese 方向传感器
    // \~english Direction sensor
    private RotationDetector shakeRotationDetector;

    /**
     * Every constructor inflates and binds the layout through initView, so the child views exist
     * before render is called.
     */
    public LandscapeBannerView(@NonNull Context context) {
        super(context);
        initView();
    }

    public LandscapeBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LandscapeBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LandscapeBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();

    }

    /**
     * \~chinese 渲染View
     * \~english Render the View
     *
     * @param activity        \~chinese 当前context
     *                        \~english The current context
     * @param info            \~chinese 广告实体
     *                        \~english The ad entity
     * @param presenter       \~chinese 下载处理器\~chinese 可选
     *                        \english Download processor \english Optional
     * @param bannerListener  \~chinese Banner交互回调
     * @param isSupportShake  \~chinese 是否支持摇一摇
     */
    public void render(final Activity activity,
                       final AdInfo info,
                       final DownloadPresenter presenter,
                       final TapBannerAd.BannerInteractionListener bannerListener,
                       boolean isSupportShake) {
        // Leaves isInnerBrowser and onParentViewListener at whatever an earlier render stored, and
        // supplies no reward callback.
        render(activity, info, presenter, bannerListener, isSupportShake, null);
    }

    /**
     * \~chinese 渲染View
     * \~english Render the View
     *
     * @param activity              \~chinese 当前的activity
     * @param info                  \~chinese 广告实体
     * @param presenter             \~chinese 下载处理器
     * @param bannerListener        \~chinese Banner交互回调
     * @param isSupportShake        \~chinese 是否支持摇一摇
     * @param isInnerBrowser        \~chinese 是否主动在内部浏览器展示，若当前请求被置于host浏览器内，为true
     * @param onParentViewListener  \~chinese 内层浏览器变更为缩小状态或者关闭时的回调
     */
    public void render(final Activity activity,
                       final AdInfo info,
                       final DownloadPresenter presenter,
                       final TapBannerAd.BannerInteractionListener bannerListener,
                       boolean isSupportShake,
                       boolean isInnerBrowser,
                       DownloadingListener onParentViewListener) {
        // Stored before delegating so the shared render sees them when it sets close-button
        // visibility and click handling.
        this.isInnerBrowser = isInnerBrowser;
        this.onParentViewListener = onParentViewListener;
        // The reward callback is passed as null here, replacing any callback stored by an earlier
        // render.
        render(activity, info, presenter, bannerListener, isSupportShake, null);
    }

    /**
     * Told the type of each reported interaction; null unless the reward-banner render overload
     * supplied one.
     */
    private RewardBannerEventCallback rewardAdInnerBannerEventCallback = null;

    /**
     * \~chinese 渲染view
     * \~english Render the View.
     *
     * @param activity                          \~chinese 当前的Activity
     * @param info                              \~chinese 广告实体
     * @param presenter                         \~chinese 下载处理器
     * @param bannerListener                    \~chinese Banner交互回调
     * @param isSupportShake                    \~chinese 是否支持摇一摇
     * @param rewardAdInnerBannerEventCallback  \~chinese 激励Banner事件回调
     */
    public void render(
            final Activity activity,
            final AdInfo info,
            final DownloadPresenter presenter,
            final TapBannerAd.BannerInteractionListener bannerListener,
            boolean isSupportShake,
            @Nullable RewardBannerEventCallback rewardAdInnerBannerEventCallback) {
        this.rewardAdInnerBannerEventCallback = rewardAdInnerBannerEventCallback;
        shakeEnable = isSupportShake;
        adInfo = info;

        // Evaluated before the setup below so the matching detector family is created.
        isShakeV2Enable = InteractionInfoUtils.isShakeV2Enabled(info.btnInteractionInfo);

        // Shake setup needs both the caller's permission and shake enabled in the ad's button
        // info; if either is missing this render creates no controller, detector or icon.
        if (isSupportShake && InteractionInfoUtils.isShakeEnabled(info.btnInteractionInfo)) {
            // The controller and each detector are created only while null, so later renders keep
            // the configuration taken from the first ad.
            if (shakeController == null) {
                shakeController = ShakeController.create(activity, new ShakeListener() {
                    @Override
                    public void onShakeDisabled() {
                        // After this, updateInteractionLayout no longer decorates the button and
                        // stops detection.
                        shakeEnable = false;
                    }

                    @Override
                    public void onShake(int type) {
                        onInteractionButtonClick(activity, type);
                    }
                });
            }
            if (shakeDetector == null && !isShakeV2Enable) {
                shakeDetector = new ShakeDetector();
                final float minDegree = info.btnInteractionInfo.extractShakeAngle();
                // A non-positive angle from the ad leaves the detector's default minimum angle in
                // place.
                if (minDegree > 0F) {
                    shakeDetector.setMinAngle(minDegree);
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

            // Both icons come from the same drawable with 20 dp square bounds, tinted green for
            // the open-app state and white for the download states.
            greenShakeDrawable = getResources().getDrawable(R.drawable.shake_icon);
            greenShakeDrawable.setBounds(0, 0, DensityUtils.dp2px(getContext(), 20), DensityUtils.dp2px(getContext(), 20));
            greenShakeDrawable.setTint(getResources().getColor(R.color.interaction_green));

            whiteShakeDrawable = getResources().getDrawable(R.drawable.shake_icon);
            whiteShakeDrawable.setBounds(0, 0, DensityUtils.dp2px(getContext(), 20), DensityUtils.dp2px(getContext(), 20));
            whiteShakeDrawable.setTint(getResources().getColor(android.R.color.white));
        }

        // No presenter from the caller means the banner is standalone: it creates its own
        // presenter, shows its own close button and reports events to the host listener.
        if (presenter == null) {
            initPresenter();
            useAlone = true;
            landscapeCloseBannerImageView.setVisibility(View.VISIBLE);
            // Position 0 puts the ad logo at the left edge and the close button at the right; any
            // other value mirrors them. The rules are added to the existing layout params, so
            // requestLayout is needed to apply them.
            if (info.closeButtonInfo.position == 0) {

                RelativeLayout.LayoutParams paramsLeft = (RelativeLayout.LayoutParams) landscapeBannerAdLogoLinearLayout.getLayoutParams();
                paramsLeft.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                paramsLeft.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                RelativeLayout.LayoutParams paramsRight = (RelativeLayout.LayoutParams) landscapeCloseBannerImageView.getLayoutParams();
                paramsRight.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                paramsRight.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            } else {

                RelativeLayout.LayoutParams paramsRight = (RelativeLayout.LayoutParams) landscapeBannerAdLogoLinearLayout.getLayoutParams();
                paramsRight.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                paramsRight.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                RelativeLayout.LayoutParams paramsLeft = (RelativeLayout.LayoutParams) landscapeCloseBannerImageView.getLayoutParams();
                paramsLeft.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                paramsLeft.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            }
            landscapeBannerAdLogoLinearLayout.requestLayout();
            landscapeCloseBannerImageView.requestLayout();
        } else {
            // With a caller-supplied presenter the close button is hidden unless the banner is
            // inside an in-app browser, where it closes through onParentViewListener.
            useAlone = false;
            providePresenter(presenter);
            if (false == isInnerBrowser) {
                landscapeCloseBannerImageView.setVisibility(View.GONE);
            } else {
                landscapeCloseBannerImageView.setVisibility(View.VISIBLE);
            }
        }

        bannerInteractionListener = bannerListener;

        // These views are looked up on each render instead of being cached in fields.
        TextView titleTextView = findViewById(R.id.landscape_title_text);
        titleTextView.setText(info.materialInfo.title);
        TextView descriptionTextView = findViewById(R.id.landscape_description_text);
        descriptionTextView.setText(info.materialInfo.description);

        ImageView upImageView = findViewById(R.id.landscape_icon_image);

        // Glide loads the app icon URL asynchronously into the icon view.
        Glide.with(upImageView)
                .load(info.appInfo.appIconImage.imageUrl)
                .into(upImageView);

        // Body click: ignored inside an in-app browser or when the ad has no view interaction
        // info; otherwise it reports a type 3 click, through the tracker object when present or
        // the click monitor URLs otherwise, then routes the ad click.
        landscapeAdsMasterRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInnerBrowser) {
                    return;
                }
                if (info.viewInteractionInfo == null) {
                    return;
                }
                if (info.tapADTrackerObject != null) {
                    info.tapADTrackerObject.trackClick(3, null);
                } else {
                    EventTracker.getInstance().sendClickMonitorUrls(info.clickMonitorUrls, info.viewInteractionInfo, info.getClickMonitorHeaderListWrapper());
                }
                AdActionRouter.handleAdClick(activity, true, info, downloadPresenter);

                // Host listener callbacks fire only for a standalone banner; an embedded banner
                // does not notify it.
                if (bannerInteractionListener != null && useAlone) {
                    bannerInteractionListener.onAdClick();
                }
            }
        });

        // The tag row width is 320 dp less two 32 dp margins, each converted to pixels before
        // subtracting.
        tagView.setTags(info.highlightTags, 10, 19, DensityUtils.dp2px(getContext(), 320) - 2 * DensityUtils.dp2px(getContext(), 32));

        // Draws the button for the current download state, which also starts or stops shake
        // detection.
        updateInteractionLayout();

        // Tapping the progress area stops the download and tells the in-browser parent, if one was
        // given.
        landscapeDownloadFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadPresenter != null) {
                    downloadPresenter.handleAction(
                            new DownloadPresenter.StopDownloadAction()
                    );
                    if (onParentViewListener != null) {
                        onParentViewListener.onDownloadStopped();
                    }
                }
            }
        });

        // A direct tap on the button is reported as interaction type 0.
        landscapeInteractionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInteractionButtonClick(activity, 0);
            }
        });


        // The score row appears only for a positive score, formatted to one decimal place, so 4.56
        // becomes 4.6; a formatting failure leaves the text as it was.
        landscapeScoreRelativeLayout.setVisibility(info.appInfo.tapScore > 0 ? VISIBLE : GONE);
        if (info.appInfo.tapScore > 0) {
            try {
                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                String p = decimalFormat.format(info.appInfo.tapScore);
                landscapeRealScoreTextView.setText(p);
            } catch (Exception e) {
            }
        }

        // Order matters: the in-browser parent handles the close first; then a first close on an
        // ad with close transfer enabled becomes a type 10 interaction instead, and the flag is
        // cleared so the next close really closes.
        landscapeCloseBannerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInnerBrowser && onParentViewListener != null) {
                    onParentViewListener.onClose();
                    return;
                }
                if (info != null && info.isFirstPassiveTransfer && info.isCloseTransferEnable) {
                    info.isFirstPassiveTransfer = false;
                    onInteractionButtonClick(activity, 10);
                    return;
                }

                // Removing the view from its parent detaches it, which cancels downloads and stops
                // shake detection in onDetachedFromWindow.
                tryToRemoveSelf();

                if (bannerInteractionListener != null && useAlone) {
                    bannerInteractionListener.onAdClose();
                }
            }
        });

        // Each link row is hidden when its URL is empty and opens that URL through the router
        // otherwise.
        landscapeDescribeTextView.setVisibility(TextUtils.isEmpty(info.appInfo.appDescUrl) ? GONE : VISIBLE);

        landscapeDescribeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdActionRouter.openUrl(activity, info.appInfo.appDescUrl, info);
            }
        });


        landscapePrivacyTextView.setVisibility(TextUtils.isEmpty(info.appInfo.appPrivacyPolicy) ? GONE : VISIBLE);

        landscapePrivacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdActionRouter.openUrl(activity, info.appInfo.appPrivacyPolicy, info);
            }
        });


        landscapePermissionTextView.setVisibility(TextUtils.isEmpty(info.appInfo.appPermissionsLink) ? GONE : VISIBLE);

        landscapePermissionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdActionRouter.openUrl(activity, info.appInfo.appPermissionsLink, info);
            }
        });


        // An empty version or developer still sets empty text, clearing any value left by an
        // earlier render.
        String versionText = "";
        if (null != info.appInfo.appVersion && info.appInfo.appVersion.length() > 0) {
            versionText = String.format(getResources().getString(R.string.app_version_format), info.appInfo.appVersion);
            landscapePrivacyVersionTextView.setText(versionText);
        } else {
            landscapePrivacyVersionTextView.setText(versionText);
        }
        String supplierText = "";
        if (null != info.appInfo.appDeveloper && info.appInfo.appDeveloper.length() > 0) {
            supplierText = info.appInfo.appDeveloper;
            landscapeSupplierTextView.setText(supplierText);
        } else {
            landscapeSupplierTextView.setText(supplierText);
        }


        // The logo image shows only when logoStatus is 1, and it is loaded only when a non-empty
        // image URL is given.
        landscapeBannerAdLogoImageView.setVisibility(info.logoInfo.logoStatus == 1 ? VISIBLE : GONE);

        String logoTitle = getResources().getString(R.string.ad_logo_default_title);

        // The ad's own logo title is used only when it is one to four characters long: a
        // two-character title replaces the default string, while a nine-character one falls back
        // to it.
        if (null != info.logoInfo.logoTitle && info.logoInfo.logoTitle.length() > 0 && info.logoInfo.logoTitle.length() < 5) {
            logoTitle = info.logoInfo.logoTitle;
        }

        if (null != info.logoInfo.logoImage && !TextUtils.isEmpty(info.logoInfo.logoImage.imageUrl)) {
            Glide.with(landscapeBannerAdLogoImageView)
                    .load(info.logoInfo.logoImage.imageUrl)
                    .into(landscapeBannerAdLogoImageView);
        }

        landscapeBannerAdLogoTextView.setText(logoTitle);


        // The hot zone's listener is set only when it is enabled; when disabled the view is GONE
        // and cannot be tapped.
        boolean needInteractionHotZone = InteractionInfoUtils.isHotZoneEnabled(info.btnInteractionInfo);
        landscapeBannerAdHotZoneFrameLayout.setVisibility(needInteractionHotZone ? VISIBLE : GONE);

        if (needInteractionHotZone) {
            landscapeBannerAdHotZoneFrameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInteractionButtonClick(activity, 1);
                }
            });
        }

        // Exposure tracking starts only for standalone banners, with the tracker's view event, or
        // null when the ad has no tracker object.
        if (useAlone) {
            exposureHandler.start(info.tapADTrackerObject == null ? null : info.tapADTrackerObject.viewTrackerEvent);
        }

    }

    /**
     * True when render created its own presenter; gates host listener callbacks, exposure tracking
     * and show reporting.
     */
    private boolean useAlone;


    /**
     * \~chinese 条件1:交互类型为下载类广告
     * \~english Condition 1: The interaction type is download class advertisement
     * 条件2:继续浏览跳转广告
     * Continue to browse banner ads
     *
     * @param activity      \~chinese 当前的Activity
     * @param interactionType  \~chinese 交互类型
     * @param isNotifyOuter \~chinese 是否上报点击并通知外部监听
     */
    public void onInteractionButtonClick(final Activity activity, int interactionType, boolean isNotifyOuter) {
        // Reporting comes before routing: the click goes through the tracker object when present,
        // otherwise through click monitor URLs built for this interaction type, and the reward
        // callback is given the type too.
        if (isNotifyOuter) {
            if (adInfo.tapADTrackerObject != null) {
                adInfo.tapADTrackerObject.trackClick(interactionType, null);
            } else {
                EventTracker.getInstance().sendMonitorUrls(MonitorUrlUtils.buildClickMonitorUrls(adInfo.clickMonitorUrls, interactionType), null, adInfo.getClickMonitorHeaderListWrapper());
            }
            if (rewardAdInnerBannerEventCallback != null) {
                rewardAdInnerBannerEventCallback.onInteractionClick(interactionType);
            }
        }

        // Ads whose button interaction type is not 1 are click-throughs unless inside an in-app
        // browser: the host hears onAdClick, the router handles the click with false, and the
        // download logic is skipped.
        if(adInfo.btnInteractionInfo.interactionType != 1 && !isInnerBrowser){
            if(bannerInteractionListener != null && useAlone){
                bannerInteractionListener.onAdClick();
            }

            AdActionRouter.handleAdClick(activity, false, adInfo, downloadPresenter);
            return;
        }

        // Download flow: an installed app is opened; otherwise DEFAULT or ERROR retries the
        // download, STARTED returns at once, and any other state installs the APK when its file
        // exists or starts the download again when it does not.
        if (AppInstallUtils.isAppInstalled(activity, adInfo.appInfo.packageName)) {
            if (!AppInstallUtils.openApp(activity, adInfo.appInfo.packageName)) {
                TapADLogger.d("LandscapeBannerView 打开异常");
            }
        } else {
            // downloadPresenter is set by render, so this path requires render to have run.
            DownloadPresenter.DownloadState downloadState = downloadPresenter.getDownloadState();
            if (downloadState == DownloadPresenter.DownloadState.DEFAULT
                    || downloadState == DownloadPresenter.DownloadState.ERROR) {
                updateInteractionLayout();
                downloadPresenter.handleAction(
                        new DownloadPresenter.RetryDownloadAction(adInfo)
                );
            } else if (downloadState == DownloadPresenter.DownloadState.STARTED) {
                return;
            } else {
                File apkFile = ApkFileHelper.getApkFile(getContext(), adInfo);
                if (apkFile.exists()) {
                    downloadPresenter.handleAction(
                            new DownloadPresenter.InstallAction(adInfo)
                    );
                } else {
                    downloadPresenter.handleAction(new DownloadPresenter.DownloadAction(adInfo));
                }
            }
        }

        // Reached after opening, retrying, installing or downloading; a STARTED download returned
        // earlier and sends no onDownloadClick.
        if(bannerInteractionListener != null && useAlone){
            bannerInteractionListener.onDownloadClick();
        }

    }

    /***
     * \~chinese 条件1:交互类型为下载类广告
     * \~english Condition 1: The interaction type is download class advertisement
     * 条件2:继续浏览跳转广告
     * Continue to browse skip ads
     *
     * @param activity     \~chinese  Activity
     * @param interactionType \~chinese 交互类型
     */
    public void onInteractionButtonClick(final Activity activity, final int interactionType) {
        // Always reports and notifies, then stops shake detection, which stays off until
        // updateInteractionLayout starts it again.
        onInteractionButtonClick(activity, interactionType, true);
        if (shakeController != null) {
            shakeController.stop();
        }
    }

    /**
     * Standalone presenter: each state, install and error callback redraws the button, and a
     * finished download immediately starts installing the same ad.
     */
    private void initPresenter() {
        downloadPresenter = new DownloadPresenter(getContext(), new DownloadPresenter.DownloadCallback() {
            @Override
            public void onInstallSuccess() {
                TapADLogger.d("install success");
                updateInteractionLayout();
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
            public void onDownloadProgress(int progress) {
                TapADLogger.d("updateDownloadProgress:" + progress);
                // Values at or below MIN_PROGRESS are ignored so they do not overwrite the floor
                // drawn by updateInteractionLayout: 5 leaves the bar unchanged, 42 sets it to 42.
                if (progress > MIN_PROGRESS) {
                    landscapeDownloadProgressBar.setProgress(progress);
                }
            }

            @Override
            public void onDownloadComplete() {
                updateInteractionLayout();
                downloadPresenter.handleAction(new DownloadPresenter.InstallAction(adInfo));
            }

            @Override
            public void onDownloadError() {
                TapADLogger.d("downloadError");
                updateInteractionLayout();
            }
        });
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's children directly to the banner
        // before the lookups below.
        View root = View.inflate(getContext(), R.layout.landscape_banner, this);
        landscapeInteractionTextView = root.findViewById(R.id.landscape_interaction_text);
        landscapeDownloadProgressBar = root.findViewById(R.id.landscape_download_progress);
        landscapeDownloadFrameLayout = root.findViewById(R.id.landscape_download_frame);
        landscapeScoreRelativeLayout = root.findViewById(R.id.landscape_score_layout);
        landscapeRealScoreTextView = root.findViewById(R.id.landscape_real_score_text);
        landscapeCloseBannerImageView = root.findViewById(R.id.landscape_close_banner_image);

        landscapeDescribeTextView = root.findViewById(R.id.describe_text);
        landscapePrivacyTextView = root.findViewById(R.id.privacy_text);
        landscapePermissionTextView = root.findViewById(R.id.permission_text);
        landscapePrivacyVersionTextView = root.findViewById(R.id.privacy_version_text);
        landscapeSupplierTextView = root.findViewById(R.id.supplier_text);
        landscapeBannerAdLogoTextView = root.findViewById(R.id.landscape_banner_ad_logo_text);
        landscapeBannerAdLogoImageView = root.findViewById(R.id.landscape_banner_ad_logo_image);
        landscapeAdsMasterRelativeLayout = root.findViewById(R.id.landscape_ads_layout);
        landscapeBannerAdLogoLinearLayout = root.findViewById(R.id.landscape_banner_ad_logo_layout);
        tagView = root.findViewById(R.id.landscape_tag_view);
        landscapeBannerAdHotZoneFrameLayout = root.findViewById(R.id.landscape_banner_ad_hot_zone);
        bannerFooterRelativeLayout = root.findViewById(R.id.banner_footer_layout);
    }

    /**
     * Stores the caller's presenter; this banner registers no callback on it.
     */
    private void providePresenter(DownloadPresenter presenter) {
        downloadPresenter = presenter;
    }

    /**
     * Assumes the parent is a ViewGroup; without a parent the call does nothing.
     */
    private void tryToRemoveSelf() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Footer row that onAttachedToWindow hides when it would overflow the banner.
     */
    private RelativeLayout bannerFooterRelativeLayout;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Show handling runs only for standalone banners and repeats on every attach.
        if (useAlone) {
            if (landscapePrivacyVersionTextView != null && landscapePrivacyVersionTextView.getViewTreeObserver() != null) {
                // Waits for the next layout pass, then removes itself so the check runs once per
                // attach.
                landscapePrivacyVersionTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            landscapePrivacyVersionTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            // Hide the footer when it does not fit inside the banner
                            int bottom = bannerFooterRelativeLayout.getTop() + bannerFooterRelativeLayout.getHeight();
                            int height = getHeight();
                            int margin = 0;
                            try {
                                margin = DensityUtils.dp2px(getContext(), 12);
                            } catch (Throwable e) {
                            }

                            // Hides the footer when its bottom passes the banner height minus a 12
                            // dp margin: with a 200 px banner and a margin of 24 px, a footer
                            // ending at 190 px is hidden. Any failure leaves it visible.
                            if (bottom > height - margin) {
                                bannerFooterRelativeLayout.setVisibility(View.GONE);
                            }
                        } catch (Throwable e) {
                        }
                    }
                });
            }

            // The view event is reported through the tracker only when it exists and is enabled;
            // otherwise the view monitor URLs are sent.
            if (adInfo.tapADTrackerObject != null && adInfo.tapADTrackerObject.viewTrackerEvent != null && adInfo.tapADTrackerObject.viewTrackerEvent.enabled) {
                adInfo.tapADTrackerObject.viewTrackerEvent.report(null);
            } else {
                EventTracker.getInstance().sendMonitorUrls(adInfo.viewMonitorUrls, null, adInfo.getViewMonitorHeaderListWrapper());
            }

            if (bannerInteractionListener != null) {
                bannerInteractionListener.onAdShow();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        TapADLogger.d("banner onDetachedFromWindow");
        // Leaving the window cancels any download through the presenter, whether owned or
        // supplied, and stops shake detection, ignoring errors from stopping.
        super.onDetachedFromWindow();

        if (downloadPresenter != null) {
            downloadPresenter.handleAction(
                    new CancelDownloadAction()
            );
        }

        if (shakeController != null) {
            try {
                shakeController.stop();
            } catch (Exception e) {

            }
        }
    }

    /**
     * \~chinese 暂停摇一摇
     * \~english Pause shake detection
     */
    public void onPause() {
        // Stops detection only; the next updateInteractionLayout with shake still allowed starts
        // it again.
        if (shakeController != null) {
            shakeController.stop();
        }

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Visibility changes before render are ignored because the layout code needs adInfo.
        if (adInfo == null) {
            return;
        }

        // Becoming visible redraws the button, which restarts shake detection when allowed; any
        // other visibility stops detection.
        if (visibility == View.VISIBLE) {
            updateInteractionLayout();
        } else if (shakeController != null) {
            shakeController.stop();
        }

        // Standalone banners notify the event dispatcher each time their window becomes visible.
        if (useAlone && visibility == View.VISIBLE) {
            Activity activity = ActivityUtils.getActivity(getContext());
            AdEventDispatcher.getInstance().onAdVisible(activity, adInfo);
        }
    }

    /**
     * Redraws the button from the ad and download state, then adds the shake icon and starts or
     * stops detection. Requires render to have set adInfo and downloadPresenter.
     */
    public void updateInteractionLayout() {
        // Local copy so one state can switch shake off for this pass without clearing shakeEnable;
        // it starts from shakeEnable and the download branch overrides it.
        boolean isSupportShakeLocal = shakeEnable;
        Drawable shakeDrawable = whiteShakeDrawable;

        if (adInfo.btnInteractionInfo == null) {
            return;
        }

        // Click-through ads show their button name, or the default open label when it is empty;
        // this branch keeps the shake flag at shakeEnable and uses the white icon.
        if (adInfo.btnInteractionInfo.interactionType != 1 && !isInnerBrowser) {
            if (adInfo.btnName != null && adInfo.btnName.length() > 0) {
                landscapeInteractionTextView.setText(adInfo.btnName);
            } else {
                landscapeInteractionTextView.setText(R.string.interaction_open);
            }
        } else {
            // \~chinese 已安装
            // \~english Installed
            DownloadPresenter.DownloadState downloadState = downloadPresenter.getDownloadState();
            // An installed app shows a green open button unless a download is running, in which
            // case the progress state is shown instead.
            if (downloadState != DownloadPresenter.DownloadState.STARTED
                    && AppInstallUtils.isAppInstalled(getContext(), adInfo.appInfo.packageName)) {
                landscapeInteractionTextView.setText(R.string.interaction_open);
                landscapeInteractionTextView.setBackgroundResource(R.drawable.interaction_button_open_background);
                landscapeInteractionTextView.setTextColor(getResources().getColor(R.color.interaction_green));
                landscapeDownloadFrameLayout.setVisibility(GONE);

                isSupportShakeLocal = true;
                shakeDrawable = greenShakeDrawable;
            } else {
                landscapeInteractionTextView.setBackgroundResource(R.drawable.interaction_button_background);
                landscapeInteractionTextView.setTextColor(getResources().getColor(android.R.color.white));

                isSupportShakeLocal = true;
                shakeDrawable = whiteShakeDrawable;

                int downloadProgress = downloadPresenter.getDownloadProgress();
                // DEFAULT or ERROR shows the download label, including the app size only when
                // apkSize is positive and appSize passes the size check.
                if (downloadState == DownloadPresenter.DownloadState.DEFAULT
                        || downloadState == DownloadPresenter.DownloadState.ERROR) {
                    if (adInfo.appInfo.apkSize > 0 && FileSizeUtils.isValidSize(adInfo.appInfo.appSize)) {
                        landscapeInteractionTextView.setText(
                                String.format(
                                        getContext().getString(R.string.interaction_download_with_size),
                                        adInfo.appInfo.appSize)
                        );
                    } else {
                        landscapeInteractionTextView.setText(R.string.interaction_download);
                    }

                    landscapeDownloadFrameLayout.setVisibility(GONE);
                    landscapeInteractionTextView.setVisibility(VISIBLE);
                } else {
                    // While STARTED the progress bar replaces the button and shake is switched off
                    // for this pass, so detection is stopped below.
                    if (downloadState == DownloadPresenter.DownloadState.STARTED) {
                        landscapeDownloadFrameLayout.setVisibility(VISIBLE);
                        landscapeDownloadProgressBar.setProgress(Math.max(downloadProgress, MIN_PROGRESS));
                        landscapeInteractionTextView.setVisibility(GONE);

                        isSupportShakeLocal = false;
                    } else {
                        // \~chinese 已下载未安装
                        // \~english Downloaded, not installed

                        landscapeDownloadFrameLayout.setVisibility(GONE);
                        landscapeInteractionTextView.setVisibility(VISIBLE);
                        landscapeInteractionTextView.setText(R.string.interaction_install);
                    }
                }
            }
        }

        // Decoration needs the local flag, shakeEnable, a built icon and shake enabled in the ad.
        // A "$" is prepended as a one-character placeholder and a span draws the icon over it, so
        // "Download" becomes the icon followed by "Download".
        if (isSupportShakeLocal && shakeEnable && adInfo != null && shakeDrawable != null && InteractionInfoUtils.isShakeEnabled(adInfo.btnInteractionInfo)) {
            ShakeDrawableSpan shakeDrawableSpan = new ShakeDrawableSpan(shakeDrawable, 0, DensityUtils.dp2px(getContext(), 4));
            SpannableString styledText = new SpannableString("$" + landscapeInteractionTextView.getText().toString());
            styledText.setSpan(shakeDrawableSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            landscapeInteractionTextView.setText(styledText);

            if (shakeController == null) {
                return;
            }

            // Detection follows this view's own visibility: when visible it starts the legacy
            // detector or both V2 detectors, otherwise it stops.
            if (getVisibility() == View.VISIBLE) {
                if (!isShakeV2Enable) {
                    shakeController.startDetect(shakeDetector);
                } else {
                    shakeController.startDetect(shakeAcceleratorDetector);
                    shakeController.startDetect(shakeRotationDetector);
                }
            } else {
                shakeController.stop();
            }
        } else {
            // Without decoration, detection is stopped; a banner that never set up shake has no
            // controller and simply returns.
            if (shakeController == null) {
                return;
            }
            shakeController.stop();
        }

    }

}
