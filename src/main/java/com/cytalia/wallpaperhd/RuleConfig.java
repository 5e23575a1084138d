package com.cytalia.wallpaperhd;

public class RuleConfig {
	long firstLimit = 0, secondValue = 0, optionLimit = 0, thirdValue = 0, minFour = 0, sixthValue = 0;
	String lowerToken = "", lastToken = "";

	//string parser
	public RuleConfig(String s) {
		// At least 8 comma-separated fields are required. Fewer fields leave all values at their 0
		// or "" defaults. Example: "3,2,5,1,1,0,ab,cd".
		String[] strings = s.split(",");
		if (strings.length > (7)) {
			// Fields 0-5 must all be numbers. Otherwise every value keeps its default.
			if (!isNumeric(strings[0].replace(" ", "")) || !isNumeric(strings[1].replace(" ", "")) || !isNumeric(strings[2].replace(" ", "")) || !isNumeric(strings[3].replace(" ", "")) || !isNumeric(strings[4].replace(" ", "")) || !isNumeric(strings[5].replace(" ", ""))) {
				firstLimit = 0;
				secondValue = 0;
				optionLimit = 0;
				thirdValue = 0;
				minFour = 0;
				sixthValue = 0;
				lowerToken = "";
				lastToken = "";
			}
			else {
				firstLimit = Long.parseLong(strings[0].replace(" ", ""));
				secondValue = Long.parseLong(strings[1].replace(" ", ""));

				optionLimit = Long.parseLong(strings[2].replace(" ", ""));
				thirdValue = Long.parseLong(strings[3].replace(" ", ""));
				minFour = Long.parseLong(strings[4].replace(" ", ""));
				// Clamped so minFour is never below 1. Example: "0" or "-2" gives 1.
				if (minFour < 1) minFour = 1;
				sixthValue = Long.parseLong(strings[5].replace(" ", ""));
				lowerToken = strings[6].replace(" ", "").toLowerCase();
				lastToken = strings[7].replace(" ", "");

			}
		}

	}
	/**
	 * Accepts anything Long.parseLong accepts, including a leading sign. It rejects "" and values
	 * outside the long range.
	 */
	public boolean isNumeric(String sorig)
	{
		boolean isNumeric = true;
		try {
			long i = Long.parseLong(sorig);
		} catch (NumberFormatException e) {
			isNumeric = false;
		}
		return isNumeric;
	}
}
