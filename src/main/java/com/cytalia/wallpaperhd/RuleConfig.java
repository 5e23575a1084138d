/*
 * Parses a comma-separated rule string of at least eight fields into six longs and two strings,
 * removing spaces from each field first. Fewer than eight fields, or any non-numeric value among
 * the first six, leaves every member at its default. Example: "3, 1000, 2, 1, 0, 5, Net, k1" gives
 * maxShows 3, delay 1000, maxClicks 2, minRequests 1, interval 1, clickCap 5, network "net" and
 * adKey "k1".
 */
package com.cytalia.wallpaperhd;

public class RuleConfig {
	long maxShows = 0, delay = 0, maxClicks = 0, minRequests = 0, interval = 0, clickCap = 0;
	String network = "", adKey = "";

	//string parser
	public RuleConfig(String rule) {
		// split drops trailing empty strings, so "1,2,3,4,5,6,net," yields seven fields and keeps
		// the defaults.
		String[] fields = rule.split(",");
		if (fields.length > 7) {
			// Fields 0-5 must all be numbers. Otherwise every value keeps its default.
			if (!isNumeric(fields[0].replace(" ", "")) || !isNumeric(fields[1].replace(" ", "")) || !isNumeric(fields[2].replace(" ", "")) || !isNumeric(fields[3].replace(" ", "")) || !isNumeric(fields[4].replace(" ", "")) || !isNumeric(fields[5].replace(" ", ""))) {
				maxShows = 0;
				delay = 0;
				maxClicks = 0;
				minRequests = 0;
				interval = 0;
				clickCap = 0;
				network = "";
				adKey = "";
			}
			else {
				maxShows = Long.parseLong(fields[0].replace(" ", ""));
				delay = Long.parseLong(fields[1].replace(" ", ""));

				maxClicks = Long.parseLong(fields[2].replace(" ", ""));
				minRequests = Long.parseLong(fields[3].replace(" ", ""));
				interval = Long.parseLong(fields[4].replace(" ", ""));
				// Clamped so interval is never below 1. Example: "0" or "-2" gives 1.
				if (interval < 1) interval = 1;
				clickCap = Long.parseLong(fields[5].replace(" ", ""));
				network = fields[6].replace(" ", "").toLowerCase();
				adKey = fields[7].replace(" ", "");

			}
		}

	}
	/**
	 * True only when Long.parseLong accepts the value, so decimals or numbers beyond the long
	 * range count as non-numeric.
	 */
	public boolean isNumeric(String value)
	{
		boolean isNumeric = true;
		try {
			Long.parseLong(value);
		} catch (NumberFormatException e) {
			isNumeric = false;
		}
		return isNumeric;
	}
}
