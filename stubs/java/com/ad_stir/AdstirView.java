/*
 * Stand-in for AdStir's banner view (the ad SDK can't be had here): a plain placeholder banner
 * that shows the app id and spot it was given.
 */
package com.ad_stir;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdstirView extends LinearLayout {

	public AdstirView(Activity activity, String appId, int spot) {
		super(activity);
		TextView text = new TextView(activity);
		text.setText("AD " + appId + " #" + spot);
		text.setTextColor(Color.WHITE);
		text.setBackgroundColor(Color.rgb(0, 90, 160));
		text.setPadding(24, 12, 24, 12);
		addView(text);
	}
}
