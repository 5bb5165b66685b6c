package com.zeus.ads.topon.utils;

/**
 * topon网络
 */
public interface TopOnNetwork {

    /**
     * topon 广点通
     */
    int CODE_GDT = 8;

    /**
     * Every CODE_ constant is used as a switch case in TopOnAdUtils.getNetWorkName, so each must
     * stay a distinct compile-time constant.
     */
    String NAME_GDT = "ylh";

    /**
     * topon adx
     */
    int CODE_ADX = 66;

    String NAME_ADX = "TopOnAdx";

    /**
     * topon 头条（穿山甲）
     */
    int CODE_TT = 15;

    String NAME_TT = "csj";

    /**
     * topon mintegral（米途）
     */
    int CODE_MINTEGRAL = 6;

    String NAME_MINTEGRAL = "mintegral";

    /**
     * topon 快手
     */
    int CODE_KS = 28;

    String NAME_KS = "ks";

    /**
     * topon sigmob
     */
    int CODE_SIGMOB = 29;

    String NAME_SIGMOB = "sigmob";

    /**
     * topon 百度
     */
    int CODE_BAIDU = 22;

    String NAME_BAIDU = "baidu";

    /**
     * topon vungle
     */
    int CODE_VUNGLE = 13;

    String NAME_VUNGLE = "vungle";

    /**
     * topon oneway
     */
    int CODE_ONEWAY = 17;

    String NAME_ONEWAY = "oneway";

    /**
     * topon klein
     */
    int CODE_KLEIN = 51;

    String NAME_KLEIN = "klein";

    /**
     * topon gromore
     */
    int CODE_GROMORE = 46;
    /**
     * This custom-adapter ID reports the same name as CODE_GROMORE.
     */
    int CODE_GROMORE_CUSTOM = 101409;

    String NAME_GROMORE = "gromore";

    /**
     * topon TapADN（gsn）
     */
    int CODE_TAPADN = 69;
    /**
     * This custom-adapter ID reports the same name as CODE_TAPADN.
     */
    int CODE_TAPADN_CUSTOM = 100705;

    String NAME_TAPADN = "TapADN";
}
