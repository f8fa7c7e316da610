// Stand-in for the Tap ad kit (ad service): an ad as the screens and views read it. It travels in intents and
// saved state as the values of its public fields.
package com.tapsdk.tapad.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.tapsdk.tapad.internal.tracker.AdTracker;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class AdInfo implements Parcelable {
    public String trackId = "";
    public String btnName = "";
    public double sampleRatioComplianceOpen = 0;
    public boolean enableSdkLog = false;
    public int innerWebViewIsSelf = 0;
    public int innerWebViewScreenOrientation = 0;
    public boolean isFirstPassiveTransfer = false;
    public boolean isCloseTransferEnable = false;
    public List<String> clickMonitorUrls = new ArrayList<>();
    public List<String> viewMonitorUrls = new ArrayList<>();
    public List<String> innerBrowserMonitorUrls = new ArrayList<>();
    public List<String> innerH5OpenFailedMonitorUrls = new ArrayList<>();
    public List<String> highlightTags = new ArrayList<>();
    public List<LandingHeader> landingHeaders = new ArrayList<>();
    public InteractionInfo btnInteractionInfo = new InteractionInfo();
    public InteractionInfo viewInteractionInfo = new InteractionInfo();
    public AppInfo appInfo = new AppInfo();
    public MaterialInfo materialInfo = new MaterialInfo();
    public LogoInfo logoInfo = new LogoInfo();
    public CloseButtonInfo closeButtonInfo = new CloseButtonInfo();
    public AdTracker tapADTrackerObject = null;

    public static class InteractionInfo implements Serializable {
        /** 1 is a download ad; anything else opens landingUrl. */
        public int interactionType = 0;
        public String landingUrl = "";
        public boolean shakeEnabled = false;
        public boolean shakeV2Enabled = false;
        public boolean hotZoneEnabled = false;
        public float shakeAngle = 0F;
        public float shakeSpeed = 0F;
        public float shakeDegree = 0F;

        public float extractShakeAngle() {
            return shakeAngle;
        }

        public boolean extractXShakeSpeedEnable() {
            return shakeV2Enabled;
        }

        public boolean extractYShakeSpeedEnable() {
            return shakeV2Enabled;
        }

        public boolean extractZShakeSpeedEnable() {
            return shakeV2Enabled;
        }

        public float extractXShakeSpeed() {
            return shakeSpeed;
        }

        public float extractYShakeSpeed() {
            return shakeSpeed;
        }

        public float extractZShakeSpeed() {
            return shakeSpeed;
        }

        public boolean extractXShakeDegreeEnable() {
            return shakeV2Enabled;
        }

        public boolean extractYShakeDegreeEnable() {
            return shakeV2Enabled;
        }

        public boolean extractZShakeDegreeEnable() {
            return shakeV2Enabled;
        }

        public float extractXShakeDegree() {
            return shakeDegree;
        }

        public float extractYShakeDegree() {
            return shakeDegree;
        }

        public float extractZShakeDegree() {
            return shakeDegree;
        }
    }

    public static class ImageInfo implements Serializable {
        public String imageUrl = "";
    }

    public static class AppInfo implements Serializable {
        public String packageName = "";
        public String downloadUrl = "";
        public ImageInfo appIconImage = new ImageInfo();
        public double tapScore = 0;
        public long apkSize = 0;
        public String appSize = "";
        public String appVersion = "";
        public String appDeveloper = "";
        public String appDescUrl = "";
        public String appPrivacyPolicy = "";
        public String appPermissionsLink = "";
    }

    public static class MaterialInfo implements Serializable {
        public String title = "";
        public String description = "";
    }

    public static class LogoInfo implements Serializable {
        public int logoStatus = 0;
        public String logoTitle = "";
        public ImageInfo logoImage = new ImageInfo();
    }

    public static class CloseButtonInfo implements Serializable {
        /** 0: logo at the start, close button at the end; anything else swaps them. */
        public int position = 0;
    }

    public boolean isEnableSdkLog() {
        return enableSdkLog;
    }

    public int getInnerWebViewIsSelf() {
        return innerWebViewIsSelf;
    }

    public int getInnerWebViewScreenOrientation() {
        return innerWebViewScreenOrientation;
    }

    public List<LandingHeader> getLandingHeaderListWrapper() {
        return landingHeaders;
    }

    public List<LandingHeader> getClickMonitorHeaderListWrapper() {
        return landingHeaders;
    }

    public List<LandingHeader> getViewMonitorHeaderListWrapper() {
        return landingHeaders;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private static final Field[] FIELDS = Arrays.stream(AdInfo.class.getFields())
            .filter(f -> !Modifier.isStatic(f.getModifiers()))
            .sorted(Comparator.comparing(Field::getName))
            .toArray(Field[]::new);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            for (Field field : FIELDS) {
                dest.writeValue(field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel in) {
            AdInfo adInfo = new AdInfo();
            try {
                for (Field field : FIELDS) {
                    field.set(adInfo, in.readValue(AdInfo.class.getClassLoader()));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return adInfo;
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };
}
