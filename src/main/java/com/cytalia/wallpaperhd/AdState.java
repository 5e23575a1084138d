package com.cytalia.wallpaperhd;

/**
 * Pairs a configuration with the time it stops being valid.
 */
public class AdState {
    public AdConfig config;
    public long expiry;
}
