package com.bralerix.plugin.ad;

/**
 * The state of one ad unit in AdManager: its ids on both networks, the loaded ad of each, the
 * listener of the current show, and the figures that tracking reports.
 */
public class Ad {
    /**
     * An AdConstants.AdUnit name.
     */
    private String adUnit;
    private String fbAdUnitId;
    private String admobAdUnitId;
    /**
     * An AdConstants.AdType name.
     */
    private String adType;
    private com.facebook.ads.Ad fbAd;
    private Object admobAd;
    private AdListener adListener;
    /**
     * Whether the last load succeeded (or the ad was shown or clicked).
     */
    private boolean state;
    /**
     * Milliseconds from load start to the last load callback.
     */
    private long duration;
    /**
     * Load attempts on this unit.
     */
    private int times;
    private int reloadCount;

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    public String getFbAdUnitId() {
        return fbAdUnitId;
    }

    public void setFbAdUnitId(String fbAdUnitId) {
        this.fbAdUnitId = fbAdUnitId;
    }

    public String getAdmobAdUnitId() {
        return admobAdUnitId;
    }

    public void setAdmobAdUnitId(String admobAdUnitId) {
        this.admobAdUnitId = admobAdUnitId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public com.facebook.ads.Ad getFbAd() {
        return fbAd;
    }

    public void setFbAd(com.facebook.ads.Ad fbAd) {
        this.fbAd = fbAd;
    }

    public Object getAdmobAd() {
        return admobAd;
    }

    public void setAdmobAd(Object admobAd) {
        this.admobAd = admobAd;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getReloadCount() {
        return reloadCount;
    }

    public void setReloadCount(int reloadCount) {
        this.reloadCount = reloadCount;
    }

    @Override
    public String toString() {
        return "Ad{" +
                "adUnit='" + adUnit + '\'' +
                ", fbAdUnitId='" + fbAdUnitId + '\'' +
                ", admobAdUnitId='" + admobAdUnitId + '\'' +
                ", adType='" + adType + '\'' +
                ", fbAd=" + fbAd +
                ", admobAd=" + admobAd +
                ", state=" + state +
                ", duration=" + duration +
                ", times=" + times +
                ", reloadCount=" + reloadCount +
                '}';
    }
}
