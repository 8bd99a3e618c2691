/*
 * A FrameLayout that hosts an AdstirView banner, created by resume with the app id read from the
 * manifest meta-data key ADSTIR_APP_ID. resume casts the view's context to Activity, so it must be
 * built with one. finish hands the activity to AdstirTerminate.init.
 */
package jp.co.valraria.library.myad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ad_stir.AdstirTerminate;
import com.ad_stir.AdstirView;

public class AdPart extends FrameLayout {

	/**
	 * Set by each resume that adds a banner; the child scan compares against it.
	 */
	private AdstirView adstirView;

	public AdPart(Context activity) {
		super(activity);
	}

	public AdPart(Context activity, AttributeSet attrs, int defStyle) {
		super(activity, attrs, defStyle);
	}

	public AdPart(Context activity, AttributeSet attrs) {
		super(activity, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	// これはActivity#finishのなかで呼んでください
	public void finish(Activity activity) {
		AdstirTerminate.init(activity);
	}

	public void resume() {
		// すでに追加済みなら再度追加しない
		for (int i = 0; getChildAt(i) != null; i++) {
			if (getChildAt(i) == adstirView) {
				return;
			}
		}

		Activity activity = (Activity) getContext();

		// GET_META_DATA makes the manifest meta-data bundle available in metaData.
		ApplicationInfo appliInfo = null;
		try {
			appliInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String id = appliInfo.metaData.getString("ADSTIR_APP_ID");
		adstirView = new AdstirView(activity, id, 1);
		// Wrap-content size centered in the frame.
		addView(adstirView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		adstirView.setBackgroundColor(Color.BLACK);
		adstirView.setGravity(Gravity.CENTER);
	}
}
