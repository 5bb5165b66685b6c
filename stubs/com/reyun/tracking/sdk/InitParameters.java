/*
 * Stand-in for the Reyun tracking SDK, which is not part of this bundle: the start parameters.
 */
package com.reyun.tracking.sdk;

public class InitParameters {
    public String appKey;
    public String channelId;
    public String oaid;
}
