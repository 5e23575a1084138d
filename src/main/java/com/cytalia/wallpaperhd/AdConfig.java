package com.cytalia.wallpaperhd;

/**
 * Ad network settings: slot names and ids, limits on shows and clicks, and load and refresh
 * intervals.
 */
public class AdConfig {
    public String networkName;
    public String slot1Name;
    public String slot1Id;
    public String bannerId;
    public String slot2Name;
    public String slot2Id;
    public String slot3Name;
    public String slot3Id;
    public String slot4Name;
    public String slot4Id;
    public String interstitialId;
    public long showInterval;
    public long minShows;
    public long clickLimit;
    public String rewardId;
    public long maxLoads;
    public long refreshInterval;
}
