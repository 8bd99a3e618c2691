/*
 * Stand-in for AdStir's web-view ad (the ad SDK can't be had here): a plain 300x250 placeholder ad
 * that shows the media id and spot it was given.
 */
package com.ad_stir.webview;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.TextView;

public class AdstirWebView extends TextView {

	public AdstirWebView(FragmentActivity activity, String mediaId, int spotId) {
		super(activity);
		setText("AD " + mediaId + " #" + spotId);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 90, 160));
		float dp = activity.getResources().getDisplayMetrics().density;
		setMinWidth((int) (300 * dp));
		setMinHeight((int) (250 * dp));
	}
}
