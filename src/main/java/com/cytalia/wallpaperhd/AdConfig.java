package com.cytalia.wallpaperhd;

/**
 * Ad settings: the rule string of each slot, the markers the screens match, and the numeric
 * cut-offs (launch draw, gallery cells, actions).
 */
public class AdConfig {
    public String cardiac;
    public String useful11;
    public String useful12;
    public String andre;
    public String useful21;
    public String useful22;
    public String useful31;
    public String useful32;
    public String useful41;
    public String useful42;
    public String observers;
    public long anshuman;
    public long filed;
    public long retriever;
    public String pedestrian;
    public long lighted;
    public long processing;
}
