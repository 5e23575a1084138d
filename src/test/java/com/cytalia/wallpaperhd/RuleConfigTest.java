/*
 * Checks how RuleConfig reads one comma-separated rule of eight fields, and that any bad field
 * makes it keep its defaults.
 */
package com.cytalia.wallpaperhd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RuleConfigTest {

    @Test
    public void fullRuleFillsEveryFieldWithSpacesDroppedAndTheNetworkLowercased() {
        // Fields in order: maxShows, delay, maxClicks, minRequests, interval, clickCap, network,
        // adKey; the key keeps its case.
        RuleConfig rule = new RuleConfig(" 3, 2000 ,5,1,2,100, AdMob ,ca-app/Key");
        assertEquals(3, rule.maxShows);
        assertEquals(2000, rule.delay);
        assertEquals(5, rule.maxClicks);
        assertEquals(1, rule.minRequests);
        assertEquals(2, rule.interval);
        assertEquals(100, rule.clickCap);
        assertEquals("admob", rule.network);
        assertEquals("ca-app/Key", rule.adKey);
    }

    @Test
    public void fewerThanEightFieldsOrANonNumericLimitLeaveTheDefaults() {
        // A missing key, a non-numeric delay and an empty clickCap each zero even maxShows, so the
        // whole rule is discarded.
        for (String s : new String[] {"3,2000,5,1,2,100,admob", "3,x,5,1,2,100,admob,key", "3,2000,5,1,2,,admob,key"}) {
            RuleConfig rule = new RuleConfig(s);
            assertEquals(0, rule.maxShows);
            assertEquals(0, rule.maxClicks);
            assertEquals(0, rule.interval);
            assertEquals("", rule.network);
            assertEquals("", rule.adKey);
        }
    }

    @Test
    public void intervalBelowOneIsRaisedToOne() {
        // Since the interval defaults to 0, getting 1 from -4 shows the rule parsed, with a delay
        // of 0.
        assertEquals(1, new RuleConfig("3,0,5,1,-4,100,admob,key").interval);
    }
}
