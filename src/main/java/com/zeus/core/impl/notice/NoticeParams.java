/*
 * Plain holder of a notice's three texts, two link URLs and three flags, filled through setters
 * and read by NoticeDisplay.show. Fields start as null and false, so an unset text or link is
 * hidden, and an unset flag means no close button, no back button and a dialog that cannot be
 * cancelled.
 */
package com.zeus.core.impl.notice;

/**
 * What a notice dialog shows and which ways out it offers.
 */
public class NoticeParams {

    /**
     * When false, the close button is hidden.
     */
    private boolean showCloseButton;
    private boolean showBackButton;
    /**
     * Governs both the back key and a touch outside the dialog.
     */
    private boolean cancelable;
    /**
     * Opened with ACTION_VIEW when tapped; a null or empty value hides the link.
     */
    private String firstUrl;
    private String secondUrl;
    /**
     * Each text hides its view when null or empty.
     */
    private String title;
    private String content;
    private String tips;

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public boolean isShowBackButton() {
        return showBackButton;
    }

    public void setShowBackButton(boolean showBackButton) {
        this.showBackButton = showBackButton;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public String getFirstUrl() {
        return firstUrl;
    }

    public void setFirstUrl(String firstUrl) {
        this.firstUrl = firstUrl;
    }

    public String getSecondUrl() {
        return secondUrl;
    }

    public void setSecondUrl(String secondUrl) {
        this.secondUrl = secondUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
