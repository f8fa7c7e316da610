package com.cocos.wxsjdzscs;

/**
 * The game's settings. The placeholders are filled in per release; runs here point the addresses at loopback.
 */
public class Utils {
    /** 1: a TopOn reward goes to the script at once; otherwise the game server must confirm it. */
    public static int enableADBack = 0;
    public static String gameVersion = "YOUR_GAME_VERSION";
    public static String tapAppId = "YOUR_TAP_APP_ID";
    /** host:port of the game server that confirms TopOn rewards */
    public static String gameServer = "203.0.113.10:15246";
    public static long tapSpaceId = 0;
    /** Qiniu upload host, scheme and host[:port], where saves go */
    public static String qiniuUploadHost = "https://upload.qiniup.com";
    /** Qiniu download address that the saved keys are read back under, ending in "/" */
    public static String qiniuDownloadUrl = "http://YOUR_QINIU_DOMAIN/";
    public static String qiniuUploadToken = "YOUR_QINIU_UPLOAD_TOKEN";
    /** QQ group keys for joinQQGroup and joinQQGroup3 */
    public static String qqGroupKey = "YOUR_QQ_GROUP_KEY";
    public static String qqGroupKey3 = "YOUR_QQ_GROUP_KEY_3";
}
