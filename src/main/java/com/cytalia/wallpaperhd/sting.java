package com.cytalia.wallpaperhd;

/**
 * Pairs a configuration with its version number.
 */
public class sting {
    public themed caught;
    public long exclusive;
}
