/*
 * Shows a single banner ad whose images and target URL come from AdLibrary's local store.
 * onInflate picks the frame id and makes sure the image directory exists, onCreateView inflates
 * the layout, and onActivityCreated shows whatever ad is already stored. Each onResume resizes the
 * banner, then on a background task counts a view, sends data and updates the stored ad. If that
 * update reports a change, the banner is redrawn on the UI thread.
 */
package jp.co.valraria.library.myad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import jp.co.valraria.library.R;
import jp.co.valraria.library.layout.DisplayUtil;

public class AdFragment extends Fragment {
	private ImageView imageButton;
	private String frameId = null;

	Context context = null;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);

		// Reads the frameID attribute in the app's own resource namespace. If it is absent, the
		// activity's simple class name becomes the frame id.
		frameId = attrs.getAttributeValue("http://schemas.android.com/apk/res/"
				+ activity.getPackageName(), "frameID");

		if (frameId == null) {
			frameId = activity.getClass().getSimpleName();
		}
		
		// The application context is kept for image paths and AdLibrary calls, including those
		// made from the background task.
		context = activity.getApplicationContext();

		// ディレクトリが無ければ作成
		File file = new File(AdLibrary.getAdImageRootPath(context));

		if (!file.exists()) {
			file.mkdirs();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AdInfo adInfo = AdLibrary.getAdInfo(context, frameId);

		if (adInfo != null) {
			updateAdView(adInfo);
		}
	}

	private void updateAdView(final AdInfo adInfo) {
		// The activity and view are checked again because this also runs from onPostExecute, after
		// the fragment may have been detached.
		final Activity activity = getActivity();

		if (activity == null) {
			return;
		}

		View view = getView();

		if (view == null) {
			return;
		}

		imageButton = (ImageView) view.findViewById(R.id.adimage);

		// 通常時の画像
		final Drawable offImageDrawable = Drawable.createFromPath(AdLibrary.getAdImageRootPath(context)
				+ "/" + adInfo.getOffImageFileName());
		// 押下時の画像
		final Drawable onImageDrawable = Drawable.createFromPath(AdLibrary.getAdImageRootPath(context)
				+ "/" + adInfo.getOnImageFileName());

		imageButton.setImageDrawable(offImageDrawable);

		imageButton.setScaleType(ImageView.ScaleType.FIT_XY);

		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(adInfo.getUrl()));
				activity.startActivity(intent);
				AdLibrary.countClickNo(activity, frameId);
			}

		});

		imageButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView imgV = (ImageView) v;
				// DOWN shows the pressed image and MOVE keeps it. UP, CANCEL and any other action
				// restore the normal image.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imgV.setImageDrawable(onImageDrawable);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {} else {
					imgV.setImageDrawable(offImageDrawable);
				}
				// Returning false lets the click listener still receive the tap.
				return false;
			}

		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.adimage, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		View view = getView();

		if (view == null) {
			return;
		}

		imageButton = (ImageView) view.findViewById(R.id.adimage);

		DisplayUtil displayUtil = new DisplayUtil(getActivity());

		// The banner is as wide as the screen's shorter side and one seventh as high. For example,
		// 720x1280 gives 720 by 102 after integer division.
		imageButton.setLayoutParams(new LinearLayout.LayoutParams(displayUtil.getShortPixels(),
				displayUtil.getShortPixels() / 7));

		new AsyncTask<String, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				// A view is counted on every resume, even when the activity is already gone.
				AdLibrary.countShowNo(context, frameId);
				Activity activity = getActivity();
				if (activity == null) {
					return false;
				}

				AdResponse response = AdLibrary.sendData(activity, frameId);
				if (response != null) {
					return AdLibrary.updateAd(context, frameId, response);
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean isUpdating) {
				// This runs on the UI thread, so updateAdView can touch views here.
				if (isUpdating) {
					AdInfo adInfo = AdLibrary.getAdInfo(context, frameId);
					if (adInfo != null) {
						updateAdView(adInfo);
					}
				}
			}
		}.execute();
	}
}
