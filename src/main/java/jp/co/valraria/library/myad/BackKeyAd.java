/*
 * Picks, downloads and shows an ad for an app the user has not installed, inside a dialog whose
 * positive button finishes the activity. init runs saveAd off the UI thread. saveAd posts package
 * and locale, skips candidates whose package is installed, and takes the first one with the lowest
 * per-ad show count, storing its image and a single BackKeyAdInfo model. show reads that model,
 * builds the dialog with the image and a link button, and raises that ad's show count. Choosing
 * back calls init again to pick the next ad.
 */
package jp.co.valraria.library.myad;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.valraria.library.debug.LogUtil;
import jp.co.valraria.library.exception.OutOfMemoryException;
import jp.co.valraria.library.io.FileIOUtil;
import jp.co.valraria.library.io.PreferencesUtil;
import jp.co.valraria.library.layout.DisplayUtil;
import jp.co.valraria.library.network.HttpClientWrapper;
import jp.co.valraria.library.other.MyAlertDialogFragment;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackKeyAd {
	public final static String url = "https://adserver.example/BackKeyAd";

	/**
	 * saveAd does network and file I/O, so it runs in an AsyncTask; a null activity is logged and
	 * ignored.
	 */
	public static void init(final Activity activity) {
		if (activity == null) {
			LogUtil.trace();
			return;
		}

		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Creates the folder before any download so saveBitmap has a directory to write
				// into.
				File file = new File(getBackKeyAdImageRootPath(activity));
				if (!file.exists()) {
					file.mkdirs();
				}

				saveAd(activity);

				return null;
			}
		}.execute();
	}

	protected static void saveAd(Activity activity) {
		HttpClientWrapper hcw = new HttpClientWrapper(url);
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pkg", activity.getPackageName()));
		param.add(new BasicNameValuePair("la", Locale.getDefault().getLanguage()));
		param.add(new BasicNameValuePair("lo", Locale.getDefault().getCountry()));

		String result = hcw.getStringByPost(param);

		if (result != null) {
			try {
				ArrayList<String> pkgNameList = new ArrayList<String>();

				List<ApplicationInfo> appInfoList;
				try {
					// A RuntimeException from the package manager ends the pass without storing
					// anything.
					appInfoList = activity.getPackageManager().getInstalledApplications(0);
				} catch (RuntimeException ex) {
					LogUtil.trace();
					return;
				}

				for (ApplicationInfo info : appInfoList) {
					pkgNameList.add(info.packageName);
				}

				JSONArray jsonArray = new JSONArray(result);
				int showNo = 0;

				// Rounds use showNo = 0, 1, 2, ...; a candidate qualifies when its stored count is
				// -1 or equals showNo. Example: uninstalled A with count 1 and B with count 0
				// gives B in round 0, while A sets hasLaterAd. The loop ends because a later round
				// is only tried while some count exceeds showNo.
				while (true) {
					boolean hasLaterAd = false;
					for (int i = 0; i < jsonArray.length(); i++) {
						LogUtil.trace();

						JSONObject backKeyAdInfoObject = jsonArray.getJSONObject(i);

						boolean contains = pkgNameList.contains(backKeyAdInfoObject.getString("pkg"));

						// インストールされていない！
						if (contains == false) {
							String adid = backKeyAdInfoObject.getString("adid");
							int thisAdShowNo = PreferencesUtil.getInt(activity, activity.getPackageName()
									+ "_backkey", "showNo_of_id_" + adid);
							if (thisAdShowNo != -1 && thisAdShowNo != showNo) {
								if (thisAdShowNo > showNo) {
									hasLaterAd = true;
								}
								continue;
							}
						} else {
							continue;
						}

						BackKeyAdInfo backKeyAdInfo = new BackKeyAdInfo();
						backKeyAdInfo.adId = backKeyAdInfoObject.getString("adid");
						backKeyAdInfo.link = backKeyAdInfoObject.getString("link");
						backKeyAdInfo.imageUrl = backKeyAdInfoObject.getString("imageUrl");
						
						String imageFileName = getFileName(backKeyAdInfo.imageUrl);
						boolean imageExists = FileIOUtil.exists(getBackKeyAdImageRootPath(activity)
								+ "/" + imageFileName);

						// イメージが存在していない場合はダウンロードする。
						if (!imageExists) {
							boolean isSuccessSaveImage = saveImage(activity, backKeyAdInfo.imageUrl,
									imageFileName);
							if (isSuccessSaveImage == false) {
								LogUtil.trace(backKeyAdInfo.imageUrl);
								// A failed download moves on to the next candidate in the same
								// round.
								continue;
							}
						}

						// プリファレンスに保存する
						LogUtil.trace();
						// Stored without a key, so each selection replaces the previous one; if
						// nothing qualifies, the old model stays.
						PreferencesUtil.setModel(activity, backKeyAdInfo);
						return;
					}
					// 次の表示回数で選べる広告がなければ終了する
					if (!hasLaterAd) {
						return;
					}
					showNo++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.showException(e);
			}
		}
	}

	/**
	 * If no model is stored, NoKeyException skips the image and link button, and the dialog shows
	 * only the message and its two buttons. All texts are looked up by resource name in the host
	 * app's package.
	 */
	public static void show(final FragmentActivity activity) {
		if (activity == null) {
			LogUtil.throwException();
			return;
		}

		ImageView imageView = null;
		Button downloadButton = null;
		try {
			final BackKeyAdInfo model = PreferencesUtil.getModel(activity, new BackKeyAdInfo());

			imageView = new ImageView(activity);

			DisplayUtil displayUtil = new DisplayUtil(activity);
			// Width is 7/8 of the shorter screen side and height keeps the bitmap's aspect; e.g.
			// short side 1080 gives 945, and a 600x300 bitmap gives 945*300/600 = 472.
			int width = displayUtil.getShortPixels() * 7 / 8;

			imageView.setAdjustViewBounds(true);
			try {
				Bitmap bitmap = FileIOUtil.getBitmap(getBackKeyAdImageRootPath(activity) + "/"
						+ getFileName(model.imageUrl));
				int bmW = bitmap.getWidth();
				int bmH = bitmap.getHeight();

				imageView.setLayoutParams(new LinearLayout.LayoutParams(width, width * bmH / bmW,
						1.0f));
				imageView.setImageBitmap(bitmap);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} catch (NullPointerException e) {
				e.printStackTrace();
				imageView = null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// file not found, disabling imageView.
				imageView = null;
			} catch (OutOfMemoryException e) {
				e.printStackTrace();
				// out of memory, disabling imageView.
				imageView = null;
			}

			downloadButton = new Button(activity);
			downloadButton.setText(activity.getResources().getIdentifier("backkey_play", "string",
					activity.getPackageName()));
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(model.link);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(it);
				}
			});

			// Raised at display time, so the next saveAd ranks this ad as shown once more.
			int showNo = PreferencesUtil.getInt(activity, activity.getPackageName() + "_backkey",
					"showNo_of_id_" + model.adId) + 1;
			PreferencesUtil.setInt(activity, activity.getPackageName() + "_backkey",
					"showNo_of_id_" + model.adId, showNo);
		} catch (PreferencesUtil.NoKeyException e) {
			e.printStackTrace();
		}

		MyAlertDialogFragment alert = new MyAlertDialogFragment();
		MyAlertDialogFragment.Builder builder = new MyAlertDialogFragment.Builder(activity);
		builder.setMessage(activity.getResources().getIdentifier("backkey_msg", "string",
				activity.getPackageName()));

		// The ad layout is attached only when both the image and the button were built.
		if (imageView != null && downloadButton != null) {
			LinearLayout linearLayout = new LinearLayout(activity);

			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.addView(imageView);
			linearLayout.addView(downloadButton);
			builder.setView(linearLayout);
		}

		builder.setPositiveButton(activity.getResources().getIdentifier("backkey_finish",
				"string", activity.getPackageName()), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.setNegativeButton(activity.getResources().getIdentifier("backkey_back", "string",
				activity.getPackageName()), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reruns selection so the next show has a fresh ad cached.
				init(activity);
			}
		});
		alert.set(builder);
		alert.show(activity.getSupportFragmentManager(), "okGet");

	}

	private static String getFileName(String imageUrl) {
		// A last segment without "." is kept whole.
		int dot = imageUrl.lastIndexOf(".");
		// Example: ".../img/sale.jpg" yields "sale.idt", stored under the "backkey" folder.
		String imageFileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1,
				dot > imageUrl.lastIndexOf("/") ? dot : imageUrl.length());
		imageFileName = imageFileName + ".idt";
		return imageFileName;
	}

	/**
	 * If getExternalFilesDir returns null, the catch falls back to the internal data directory;
	 * both end in "/backkey".
	 */
	private static String getBackKeyAdImageRootPath(Activity context) {
		String filePath = null;
		try {
			filePath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + "backkey";
		} catch (Exception ex) {
			filePath = context.getApplicationInfo().dataDir + "/" + "backkey";
		}
		return filePath;
	}

	/**
	 * True only when the download yields a bitmap and writing it succeeds.
	 */
	private static boolean saveImage(Activity context, String imageUrl, String imageFileName) {
		Bitmap bitmap = new HttpClientWrapper(imageUrl).getBitmapByGet();

		if (bitmap != null) {
			boolean isSuccess = FileIOUtil.saveBitmap(getBackKeyAdImageRootPath(context) + "/"
					+ imageFileName, bitmap);
			if (isSuccess == false) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Carries the chosen ad's id, link and image URL from saveAd to show via preferences.
	 */
	public static class BackKeyAdInfo {
		public String pkg;
		public String adId;
		public String link;
		public String imageUrl;
	}
}
