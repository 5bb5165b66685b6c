/*
 * Holds one ad event in text form for the analytics services: the event name, the ad platform and
 * the position ids. Its getters and setters do no checks, so any field may be null, and toString
 * prints a null field as 'null', as in adPlat='null'.
 */
package com.zeus.analytics.impl.ifc.entity;

public class AdEvent {

    private String adEvent;
    private String adPlat;
    private String adSourcePlat;
    private String adExtraPosId;
    private String adPosId;

    public String getAdEvent() {
        return adEvent;
    }

    public void setAdEvent(String adEvent) {
        this.adEvent = adEvent;
    }

    public String getAdPlat() {
        return adPlat;
    }

    public void setAdPlat(String adPlat) {
        this.adPlat = adPlat;
    }

    public String getAdSourcePlat() {
        return adSourcePlat;
    }

    public void setAdSourcePlat(String adSourcePlat) {
        this.adSourcePlat = adSourcePlat;
    }

    public String getAdExtraPosId() {
        return adExtraPosId;
    }

    public void setAdExtraPosId(String adExtraPosId) {
        this.adExtraPosId = adExtraPosId;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    @Override
    public String toString() {
        return "AdEvent{adEvent='" + adEvent + "', adPlat='" + adPlat + "', adSourcePlat='" + adSourcePlat
                + "', adExtraPosId='" + adExtraPosId + "', adPosId='" + adPosId + "'}";
    }
}
