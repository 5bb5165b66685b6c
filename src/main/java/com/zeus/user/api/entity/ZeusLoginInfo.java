package com.zeus.user.api.entity;

/**
 * A login through LoginManager: the platform (2 is WeChat) and what it returned.
 */
public class ZeusLoginInfo {
    public int platform;
    /**
     * Public fields, read and written directly; wx_code holds a WeChat authorisation code.
     */
    public String wx_code;
}
