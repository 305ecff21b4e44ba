/*
 * Holds app-wide values: two settings read from system properties, screen size fields filled at
 * runtime, two request codes, a cache path, and the key names for stored preferences. ConfigUtils
 * and DESUtrl pass several of these keys to SPUtils. Each key string is the stored name, so
 * changing a string makes values saved under the old name unreachable.
 */
package com.fenlatro.hochat.util;

import com.fenlatro.hochat.MyApplication;

/**
 * Settings and SharedPreferences key names. The server address and the IM app id are settings
 * (system properties) with defaults on this machine.
 */
public class Constant {

    /**
     * Read once when the class loads, so the property must be set before Constant is first used.
     */
    public static final String baseUrl = System.getProperty("hochat.baseUrl", "http://127.0.0.1:8086/");
    /**
     * Integer.getInteger falls back to 1 when the property is missing or is not a valid integer.
     */
    public static final int TimSDKID = Integer.getInteger("hochat.timSdkId", 1);

    /**
     * Not final. These stay 0 until some code assigns the screen size.
     */
    public static int Display_Width;
    public static int Display_Height;

    /**
     * Request codes. They must stay distinct from other request codes handled by the same
     * activity, such as RC_SIGN_IN in ExternalloginUtil.
     */
    public static final int BackPayCode = 2001;
    public static final int SuspensionCode = 2002;

    /**
     * Built at class load from the application context, so MyApplication must already have a
     * context when Constant is first used. The path ends with a separator, and the directory is
     * not created here.
     */
    public static final String svga_file_dir = MyApplication.getContext().getCacheDir().getPath() + "/svga/";

    public static final String isLogin = "isLogin";
    /**
     * encryptDES_UData sends LoginId and LoginPwd, while the other DESUtrl encoders send u_id and
     * u_pwd.
     */
    public static final String LoginId = "LoginId";
    public static final String LoginPwd = "LoginPwd";
    public static final String u_id = "u_id";
    public static final String u_pwd = "u_pwd";
    public static final String u_nick = "u_nick";
    public static final String u_avatar = "u_avatar";
    public static final String u_gender = "u_gender";
    public static final String age = "age";
    public static final String birthday = "birthday";
    public static final String psersonalsign = "psersonalsign";
    public static final String isguest = "isguest";
    public static final String isvip = "isvip";
    public static final String is_pay = "is_pay";
    public static final String isshver = "isshver";
    public static final String coins = "coins";
    public static final String cash = "cash";
    public static final String followcount = "followcount";
    public static final String fanscount = "fanscount";
    public static final String authstate = "authstate";
    public static final String videostate = "videostate";
    public static final String nohistate = "nohistate";
    public static final String facebook = "facebook";
    public static final String mobile = "mobile";
    public static final String imid = "imid";
    public static final String imsign = "imsign";
    public static final String IMSI = "IMSI";
    public static final String PhoneType = "PhoneType";
    /**
     * Key for the whole server config JSON, written by ConfigUtils.saveConf.
     */
    public static final String conf_json = "conf_json";
    /**
     * This key and every key down to quitpayboxmode are filled from the server config by
     * ConfigUtils.saveConf.
     */
    public static final String PaySdkId = "PaySdkId";
    public static final String Agora_Appid = "Agora_Appid";
    public static final String Share_Title = "Share_Title";
    public static final String Share_Content = "Share_Content";
    public static final String Share_Img = "Share_Img";
    public static final String Share_Url = "Share_Url";
    public static final String ShowVip = "ShowVip";
    public static final String video_price = "video_price";
    public static final String voice_price = "voice_price";
    public static final String vip_endtime = "vip_endtime";
    public static final String facematchwaittime = "facematchwaittime";
    public static final String quitpayboxmode = "quitpayboxmode";
    public static final String Home_Tab = "Home_Tab";
    public static final String Language = "Language";
    public static final String quitpaybox_count = "quitpaybox_count";
    public static final String ShowBackPayDialog = "ShowBackPayDialog";
    public static final String LaunchTime = "LaunchTime";
    public static final String MatchState = "MatchState";
    public static final String chatGuide = "chatGuide";
    public static final String chattouid = "chattouid";
    public static final String chattounick = "chattounick";
    public static final String chattouavatar = "chattouavatar";
    public static final String chattougender = "chattougender";
    public static final String isPlayTurntable = "isPlayTurntable";
    public static final String AppsFlyerUID = "AppsFlyerUID";
    public static final String AppsFlyerData = "AppsFlyerData";
    public static final String IsUploadAfData = "IsUploadAfData";
}
