/*
 * Shows a fullscreen, title-less screen with a centred white message from the intent extras and,
 * given a positive duration in milliseconds, closes itself after that time with RESULT_OK. On
 * creation it copies the "abundant" preference into "prep", which MainActivity.onResume matches to
 * keep its screen open after return. The result intent carries an empty string under the key read
 * from "comoros". Without extras the duration is 0, so no timer starts and the screen stays open.
 */
package com.cytalia.wallpaperhd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TimedMessageActivity extends Activity {
	Bundle extras;
	long duration;
	String message, resultKey;
	SharedPreferences prefs;
	CountDownTimer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		if (extras == null) {
			duration = 0;
			message = "";
		} else {
			duration = extras.getLong("childbirth");
			// AdManager sends the message under "krishnamurthy". getString returns null when it is absent.
			message = extras.getString("krishnamurthy");
		}
		prefs = getSharedPreferences("explaining", Context.MODE_PRIVATE);
		resultKey = prefs.getString("comoros", "");
		prefs.edit().putString("prep", prefs.getString("abundant", "")).apply();
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		RelativeLayout layout = new RelativeLayout(this);
		TextView tv = new TextView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);
		tv.setText(message);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layout.addView(tv, lp2);
		setContentView(layout);
		// Interval and total are equal and onTick is empty, so only onFinish does anything.
		if (duration > 0) timer = new CountDownTimer(duration, duration) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				Intent returnIntent = new Intent();
				returnIntent.putExtra(resultKey, "");
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		}.start();
	}
	@Override
	protected void onDestroy() {
		// Cancelling keeps onFinish from setting a result and finishing after destruction; timer
		// is null when no positive duration was given.
		if (timer != null) timer.cancel();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
