package com.cytalia.wallpaperhd;

/**
 * Pairs a configuration with its version number.
 */
public class RemoteConfig {
    /**
     * Public fields and the implicit no-argument constructor let Firebase read and write this
     * class.
     */
    public AdConfig caught;
    public long exclusive;
}
