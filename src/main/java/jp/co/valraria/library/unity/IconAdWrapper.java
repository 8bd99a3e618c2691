/*
 * Adds an overlay layout holding ad views on top of the activity's content, looking up layout and
 * view ids by name at runtime. The static iconAd field guards this: once the fragment lookup
 * returns non-null, later calls do nothing, while a null lookup leaves the guard open so a later
 * call adds another layout.
 */
package jp.co.valraria.library.unity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.valraria.library.debug.LogUtil;

public class IconAdWrapper {
	/**
	 * Non-null means the overlay was added. It is set from the fragment manager after inflation.
	 */
	private static Fragment iconAd;

	public static void tryCreateBanner() {
		LogUtil.trace();
	}

	public static void test(){
		Log.d("trace", "iconadtest");
	}

	public static void tryCreateBanner(final Activity activity,boolean isBottom) {

		// The iconAd check and all view work run on the UI thread, so callers on other threads may
		// use this.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (iconAd == null) {
					
					LogUtil.trace();
					
					if (activity instanceof FragmentActivity) {
						FragmentActivity fragmentActivity = (FragmentActivity) activity;

						RelativeLayout layout = new RelativeLayout(activity);

						LayoutInflater inflater = fragmentActivity.getLayoutInflater();

						inflater.inflate(activity.getResources().getIdentifier("iconad", "layout", activity.getPackageName()), layout);
						// The lookup runs after the iconad layout was inflated, so it finds a
						// fragment only if that inflation declared one with this id.
						iconAd = fragmentActivity.getSupportFragmentManager().findFragmentById(activity.getResources().getIdentifier("iconad", "id", activity.getPackageName()));

						// attachToRoot is false, so the view comes back unattached and is added on
						// the next line.
						View iconAdView = inflater.inflate(activity.getResources().getIdentifier("chat_fragment", "layout", activity.getPackageName()), layout, false);
						
						layout.addView(iconAdView);

						activity.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
						
						// Gravity on the full-screen RelativeLayout pins its children to the
						// bottom or top edge.
						if(isBottom){
							layout.setGravity(Gravity.BOTTOM);	
						}else{
							layout.setGravity(Gravity.TOP);	
						}

					} else {
						Log.d("trace", activity.getClass().getName());
						// Anything but a FragmentActivity is logged by class name and rejected,
						// since a fragment manager is needed.
						throw new RuntimeException();
					}
				}
			}
		});
	}

}
