package com.cytalia.wallpaperhd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RuleConfigTest {

    @Test
    public void fullRuleFillsEveryFieldWithSpacesDroppedAndTheNetworkLowercased() {
        RuleConfig rule = new RuleConfig(" 3, 2000 ,5,1,2,100, AdMob ,ca-app/Key");
        assertEquals(3, rule.firstLimit);
        assertEquals(2000, rule.secondValue);
        assertEquals(5, rule.optionLimit);
        assertEquals(1, rule.thirdValue);
        assertEquals(2, rule.minFour);
        assertEquals(100, rule.sixthValue);
        assertEquals("admob", rule.lowerToken);
        assertEquals("ca-app/Key", rule.lastToken);
    }

    @Test
    public void fewerThanEightFieldsOrANonNumericLimitLeaveTheDefaults() {
        for (String s : new String[] {"3,2000,5,1,2,100,admob", "3,x,5,1,2,100,admob,key", "3,2000,5,1,2,,admob,key"}) {
            RuleConfig rule = new RuleConfig(s);
            assertEquals(0, rule.firstLimit);
            assertEquals(0, rule.optionLimit);
            assertEquals(0, rule.minFour);
            assertEquals("", rule.lowerToken);
            assertEquals("", rule.lastToken);
        }
    }

    @Test
    public void intervalBelowOneIsRaisedToOne() {
        assertEquals(1, new RuleConfig("3,0,5,1,-4,100,admob,key").minFour);
    }
}
