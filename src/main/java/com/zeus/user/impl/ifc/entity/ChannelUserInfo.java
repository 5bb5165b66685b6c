/*
 * Mutable holder for the channel account a login returns, passed to
 * OnChannelLoginListener.onLoginSuccess. Nothing is validated, so any of the four fields may be
 * null.
 */
package com.zeus.user.impl.ifc.entity;

/**
 * The channel account a login returns.
 */
public class ChannelUserInfo {

    private String channelName;
    private String channelUserId;
    private String channelUserName;
    private String channelExtraInfo;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getChannelUserName() {
        return channelUserName;
    }

    public void setChannelUserName(String channelUserName) {
        this.channelUserName = channelUserName;
    }

    /** JSON text with what the channel adds, such as its token. */
    public String getChannelExtraInfo() {
        // Returned as the raw string that was set, not parsed, so a caller wanting one of its
        // values must parse the JSON itself.
        return channelExtraInfo;
    }

    public void setChannelExtraInfo(String channelExtraInfo) {
        this.channelExtraInfo = channelExtraInfo;
    }

    @Override
    public String toString() {
        // All four fields appear, the extra info included, so logging the object writes the
        // channel's extra data as it stands.
        return "ChannelUserInfo{channelName='" + channelName + "', channelUserId='" + channelUserId
                + "', channelUserName='" + channelUserName + "', channelExtraInfo='" + channelExtraInfo + "'}";
    }
}
