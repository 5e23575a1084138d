/*
 * Builds a two-button screen whose labels, texts and layout come from the "explaining"
 * preferences, and picks which branch a user sees from stored counters and a JSON config. onCreate
 * reads the preference values into fields, parses the "heels" JSON into AdConfig and two
 * comma-separated rule strings into RuleConfig, then either unlocks an interstitial load through
 * AdManager or shows a rating bar and may hide the second button. The click listeners, onResume
 * and openStore read the fields set in onCreate, so onCreate must run first. A "prep" marker in
 * preferences is written before leaving the screen and checked in onResume to decide whether to
 * stay or finish.
 */
package com.cytalia.wallpaperhd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.util.List;

public class MainActivity extends Activity {
	Button primaryButton, secondButton;
	SharedPreferences prefs;
	/**
	 * Counters mirrored from long preferences of the same names; tremendousCount and rockwellCount
	 * are also incremented in memory whenever their stored values are bumped, so later checks in
	 * the same instance see the new value without rereading.
	 */
	long gunsCount = 0, temptedCount = 0, blahCount = 0, resumeCount = 0, workflowCount = 0, foleyCount = 0, tremendousCount = 0, rockwellCount = 0;
	SharedPreferences.Editor editor;
	AdConfig config;
	private InterstitialAd interstitialAd;
	/**
	 * Strings read once in onCreate; they serve as "prep" marker values, ids passed to AdManager,
	 * values compared with AdConfig fields, and URL prefixes.
	 */
	String voterValue, decimalValue, secondaryType, abundantValue, secondaryMessage, spasValue, listenValue, beerValue, altLabelValue, appPackage, blank, blowerValue, nandiValue, blasterValue, dripValue, locateValue, arcadiaValue, indigoValue, viewUriPrefix, fallbackUrlPrefix, urlPrefix, testedValue, backstreetValue, matchedValue;
	/**
	 * Flags added to the intent that the main button opens; parsed in onCreate.
	 */
	int intentFlags;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Extract relevant preference configs
		resumeCount = 0;
		config = new AdConfig();
		prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);
		//Load objects from xml files and process
		voterValue = prefs.getString("voter", "");
		decimalValue = prefs.getString("decimal", "");
		secondaryType = prefs.getString("lattice", "");
		abundantValue = prefs.getString("abundant", "");
		secondaryMessage = prefs.getString("floral", "");
		spasValue = prefs.getString("spas", "");
		listenValue = prefs.getString("listen", "");
		beerValue = prefs.getString("beer", "");
		altLabelValue = prefs.getString("quarry", "");
		appPackage = prefs.getString("ella", "");
		blank = "";
		blowerValue = prefs.getString("blower", "");
		nandiValue = prefs.getString("nandi", "");
		blasterValue = prefs.getString("blaster", "");
		dripValue = prefs.getString("drip", "");
		locateValue = prefs.getString("locate", "");
		arcadiaValue = prefs.getString("arcadia", "");
		indigoValue = prefs.getString("indigo", "");
		viewUriPrefix = prefs.getString("meadow", "");
		fallbackUrlPrefix = prefs.getString("jigsaw", "");
		urlPrefix = prefs.getString("bonnie", "");
		testedValue = prefs.getString("tested", "");
		backstreetValue = prefs.getString("backstreet", "");
		matchedValue = prefs.getString("matched", "");
		// "taxis" falls back to the "backstreet" string; if neither holds a decimal integer,
		// parseInt throws and onCreate fails.
		intentFlags = Integer.parseInt(prefs.getString("taxis", backstreetValue));
		// Starts the screen with "prep" set to voterValue, one of the markers onResume accepts.
		getSharedPreferences("explaining", Context.MODE_PRIVATE).edit().putString("prep", voterValue).apply();
		//Gson for the config data
		AdConfig stored = new Gson().fromJson(prefs.getString("heels", ""), AdConfig.class);
		//Repeated data assignment
		gunsCount = prefs.getLong("guns", 0);
		temptedCount = prefs.getLong("tempted", 0);
		blahCount = prefs.getLong("blah", 0);
		workflowCount = prefs.getLong("workflow", 0);
		foleyCount = prefs.getLong("foley", 0);
		tremendousCount = prefs.getLong("tremendous", 0);
		rockwellCount = prefs.getLong("rockwell", 0);
		//Display main content
		setContentView(R.layout.reprinted);
		//Modify main button
		primaryButton = (Button) findViewById(R.id.compromise);
		primaryButton.setText(prefs.getString("synergy", ""));
		//Modify second button
		secondButton = (Button) findViewById(R.id.bankim);
		secondButton.setText(prefs.getString("consulate", ""));
		//Set listener for main button
		primaryButton.setOnClickListener(new MainClickListener(this));
		//Set listener for second button
		secondButton.setOnClickListener(new RuleClickListener(this));
		//Finish button set up
		Button finishButton = (Button) findViewById(R.id.bite);
		//Set rating bar data
		RatingBar ratinghappy = (RatingBar) findViewById(R.id.exquisite);
		ratinghappy.setVisibility(View.GONE);
		//Finish button listener
		finishButton.setOnClickListener(new FinishClickListener(this));
		// Keeps RuleConfig from receiving null; a string with fewer than eight fields leaves every
		// rule value at its default of 0 or "".
		if (stored.useful31 == null) stored.useful31 = "";
		//process data according to rule
		AdManager.init(this);
		RuleConfig rules31 = new RuleConfig(stored.useful31);
		// Records whether the primary interstitial is unlocked; it also selects the "echo" text
		// branch below.
		boolean rateunlockShow = false;
		// Both counts must stay under the rule limits. "tremendous" must still be 0 and
		// "permanent" must be true. Only then is shouldShowAd consulted for the unlock state.
		if ((AdManager.getShowCount(this, decimalValue) < rules31.maxShows && AdManager.getClickCount(this, decimalValue) < rules31.maxClicks) && (prefs.getLong("tremendous", 0) < 1 && prefs.getBoolean("permanent", false))) {
			if (AdManager.shouldShowAd(this, decimalValue, rules31.minRequests, rules31.interval, rules31.clickCap)) {
				rateunlockShow = true;
			}
		}
		// Example: with rockwellCount at 5 from earlier visits this branch is taken whatever the
		// ad counts are, so "echo" is shown and the rating bar stays hidden.
		if ((AdManager.getShowCount(this, listenValue) != 0 || rateunlockShow) || (tremendousCount >= 1 || rockwellCount >= 5)) {
			((TextView) findViewById(R.id.shine)).setText(prefs.getString("echo", ""));
		} else {
			((TextView) findViewById(R.id.shine)).setText(prefs.getString("inclusive", ""));
			ratinghappy.setVisibility(View.VISIBLE);
			// Parses the JSON again to read useful32 and the fields compared below.
			stored = new Gson().fromJson(prefs.getString("heels", ""), AdConfig.class);
			if (stored.useful32 == null) stored.useful32 = "";
			RuleConfig rules32 = new RuleConfig(stored.useful32);
			// Example: blahCount + workflowCount = 16 and gunsCount + temptedCount = 2 satisfy the
			// second alternative whatever the JSON holds, so the second button is hidden.
			if (((!prefs.getBoolean("permanent", false) || AdManager.getShowCount(this, listenValue) == 0) && ((gunsCount + temptedCount) > stored.processing) && stored.cardiac.equals(matchedValue)) || ((blahCount + workflowCount) > 15 && (gunsCount + temptedCount) > 1)) {
				((Button) findViewById(R.id.bankim)).setVisibility(View.GONE);
				Button buttonmain = (Button) findViewById(R.id.compromise);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonmain.getLayoutParams();
				// A rule value of 0 removes ALIGN_PARENT_RIGHT, so the primary button can be
				// centred once the second button is gone.
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				buttonmain.setLayoutParams(layoutParams);
				editor = prefs.edit();
				// The stored "rockwell" count and rockwellCount (incremented below) both rise;
				// once they reach 5, the test at the start of this branch and the main button's
				// first-path check take the other side.
				editor.putLong("rockwell", prefs.getLong("rockwell", 0) + 1);
				editor.apply();
				prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);
				rockwellCount += 1;
			}
		}
		((TextView) findViewById(R.id.threesomes)).setText(prefs.getString("ymca", ""));
		((TextView) findViewById(R.id.spotted)).setText(prefs.getString("westport", ""));
		// The primary interstitial loads only when the gate above unlocked it, using the network,
		// key and delay from rules31.
		if (rateunlockShow == true) {
			AdManager.setNetwork(rules31.network);
			AdManager.loadInterstitial(rules31.adKey, this, rules31.delay, decimalValue);
		}
		if (stored.useful32 == null) stored.useful32 = "";
		RuleConfig rules32 = new RuleConfig(stored.useful32);
		// Same gate as for rules31, but without shouldShowAd; passing it preloads the secondary
		// interstitial that the second button and onResume later use.
		if ((AdManager.getShowCount(this, secondaryType) < rules32.maxShows && AdManager.getClickCount(this, secondaryType) < rules32.maxClicks) && (prefs.getLong("tremendous", 0) < 1 && prefs.getBoolean("permanent", false))) {
			AdManager.setNetwork(rules32.network);
			AdManager.preloadInterstitial(rules32.adKey, this, secondaryType);
		}
	}
	@Override
	protected void onDestroy() {
		// Leaves "prep" at voterValue when the screen is destroyed.
		getSharedPreferences("explaining", Context.MODE_PRIVATE).edit().putString("prep", voterValue).apply();
		super.onDestroy();
	}

	/**
	 * Chooses between opening a URL built from "bonnie" plus "trek", opening the store page, or
	 * starting gentleman.
	 */
	class MainClickListener implements View.OnClickListener
	{
		final MainActivity activity;
		AdConfig settings;

		MainClickListener(MainActivity activity)
		{
			super();
			// Parsed once per listener, so later changes to "heels" are not seen by this listener.
			settings = new Gson().fromJson(activity.prefs.getString("heels", ""), AdConfig.class);
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			boolean goToPage = false;
			// Example: on a first launch the listenValue show count is 0 and both counters are 0,
			// so goToPage is true and the store opens; after that tremendousCount is 1 and the
			// else branch decides.
			if (AdManager.getShowCount(activity, listenValue) == 0 && (activity.tremendousCount < 1 && activity.rockwellCount < 5))
				goToPage = true;
			else
			{
				// Example: gunsCount + temptedCount = 4 (even) and andre, lowercased, equal to
				// beerValue leads to the URL branch; an odd sum falls through to the altLabelValue
				// test.
				if ((gunsCount + temptedCount) % 2 == 0 && settings.andre.toLowerCase().equals(beerValue))
				{
					goToPage = false;
				}
				else if (settings.andre.toLowerCase().equals(altLabelValue))
				{
					goToPage=false;
				}
				else
					goToPage = true;

			}
			if (goToPage == false)
			{
				// Opens urlPrefix followed by the "trek" preference; "prep" is set to spasValue
				// just before the activity starts, so onResume sees that marker on return.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPrefix+activity.prefs.getString("trek", "")));
				intent.addFlags(intentFlags);
				try {
					getSharedPreferences("explaining", Context.MODE_PRIVATE).edit().putString("prep", spasValue).apply();
					activity.startActivity(intent);
				} catch(ActivityNotFoundException anfe) {
					// No app can handle the URL, so the screen closes.
					activity.finish();
				}
				
			}
			else if (goToPage == true)
			{
				// Repeats the first-path test from above, so the store opens only in that case;
				// every other true case starts gentleman.
				if (AdManager.getShowCount(activity, listenValue) == 0 && (activity.tremendousCount < 1 && activity.rockwellCount < 5)) {
					try {
						openStore(activity, activity.getPackageName());
						activity.editor = activity.prefs.edit();
						// The counter is bumped only after openStore returns without throwing.
						activity.editor.putLong("tremendous", 1 + activity.prefs.getLong("tremendous", 0));
						activity.editor.apply();
						activity.prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);
						activity.tremendousCount += 1;
					} catch(ActivityNotFoundException anfe) {
						activity.finish();
					}
				}				
				else
				{
					activity.startActivity(new Intent(activity, gentleman.class));
				}
			}
		}

	}
	class  FinishClickListener implements View.OnClickListener
	{
		final MainActivity activity;

		FinishClickListener(MainActivity activity)
		{
			super();
			this.activity = activity;

		}

		@Override
		public void onClick(View v)
		{
			activity.finish();
		}
	}
	/**
	 * Second button: finishes the activity unless the useful32 gate passes and isAdReady reports true.
	 */
	class RuleClickListener implements View.OnClickListener
	{
		final MainActivity activity;

		RuleClickListener(MainActivity activity)
		{
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			// Stays false unless the gate passes, in which case the button shows an ad instead of
			// finishing.
			boolean showAds = false;
			AdConfig stored = new Gson().fromJson(prefs.getString("heels", ""), AdConfig.class);
			if (stored.useful32 == null) stored.useful32 = "";
			RuleConfig rules32 = new RuleConfig(stored.useful32);
			// Same gate as for the secondary preload in onCreate, here also requiring
			// shouldShowAd.
			if ((AdManager.getShowCount(activity, secondaryType) < rules32.maxShows && AdManager.getClickCount(activity, secondaryType) < rules32.maxClicks) && (prefs.getLong("tremendous", 0) < 1 && prefs.getBoolean("permanent", false))) {
				if (AdManager.shouldShowAd(activity, secondaryType, rules32.minRequests, rules32.interval, rules32.clickCap)) {
					showAds = true;
				}
			}
			if (showAds == true) {
				// Even when unlocked, no ready ad means the activity just finishes.
				if (AdManager.isAdReady(activity))
				{
					AdManager.showAd(activity, rules32.delay, secondaryType);
				}
				else
					activity.finish();
			}
			else
				activity.finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Counts resumes of this instance; the first, right after onCreate, is ignored.
		resumeCount += 1;
		if (resumeCount > 1) {
			boolean showAd = false;
			if (resumeCount > 1) {
				// Example: returning from TimedMessageActivity, "prep" holds the "abundant" value,
				// so showAd becomes true and the screen stays open.
				if (getSharedPreferences("explaining", Context.MODE_PRIVATE).getString("prep", "").equals(abundantValue)) showAd = true;
				else if (getSharedPreferences("explaining", Context.MODE_PRIVATE).getString("prep", "").equals(secondaryMessage))

				{
					// For the secondary marker, the outcome depends on AdManager.lastAdKey. If it matches
					// neither value, showAd stays false.
					if (AdManager.lastAdKey.equals(decimalValue))
						showAd = true;
					else if (AdManager.lastAdKey.equals(secondaryType))
						showAd = false;
				}
				else if (getSharedPreferences("explaining", Context.MODE_PRIVATE).getString("prep", "").equals(voterValue)) showAd = true;
			}
			if (showAd == true) {
				AdConfig stored = new Gson().fromJson(prefs.getString("heels", ""), AdConfig.class);
				if (stored.useful32 == null) stored.useful32 = "";
				RuleConfig rules32 = new RuleConfig(stored.useful32);
				// When staying, refreshes the secondary interstitial: an ad that is ready under
				// another id is destroyed and replaced, and if none is ready one is preloaded.
				if ((AdManager.getShowCount(this, secondaryType) < rules32.maxShows && AdManager.getClickCount(this, secondaryType) < rules32.maxClicks) && (prefs.getLong("tremendous", 0) < 1 && prefs.getBoolean("permanent", false))) {
					if (AdManager.isAdReady(this)) {
						// When isAdReady is true, the calls run only if AdManager.currentAdId differs from
						// secondaryType.
						if (!AdManager.currentAdId.equals(secondaryType)) {
							AdManager.destroyAds(this);
							AdManager.setNetwork(rules32.network);
							AdManager.preloadInterstitial(rules32.adKey, this, secondaryType);
						}
					} else {
						AdManager.setNetwork(rules32.network);
						AdManager.preloadInterstitial(rules32.adKey, this, secondaryType);
					}
				}
			}
			// Either way "prep" goes back to voterValue; without a match the activity also
			// finishes.
			if (showAd == false) {
				getSharedPreferences("explaining", Context.MODE_PRIVATE).edit().putString("prep", voterValue).apply();
				finish();
			}
			else getSharedPreferences("explaining", Context.MODE_PRIVATE).edit().putString("prep", voterValue).apply();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every activity result to AdManager without calling super.
		AdManager.onAdActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds viewUriPrefix + appID, starts the first resolved activity whose package equals
	 * appPackage through an explicit component, and otherwise opens fallbackUrlPrefix + appID
	 * without checking for a handler, so an ActivityNotFoundException reaches the caller.
	 */
	public void openStore(Context context, String appID)
	{
		boolean marketFound = false;
		//build the view intent for the app
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(viewUriPrefix + appID));
		//Look for a matching Activity to handle the intent
		List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo otherApp: otherApps) {
			//If we find a match...
			if (otherApp.activityInfo.applicationInfo.packageName.equals(appPackage)) {

				//package name and class name
				ActivityInfo otherAppActivity = otherApp.activityInfo;
				ComponentName componentName = new ComponentName(
						otherAppActivity.applicationInfo.packageName,
						otherAppActivity.name
				);
				//start the Activity
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				intent.setComponent(componentName);
				context.startActivity(intent);
				marketFound = true;
				break;
			}
		}
		//If no matching app is found, open the fallback link
		if (!marketFound) {
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrlPrefix + appID));
			context.startActivity(webIntent);
		}
	}
}
