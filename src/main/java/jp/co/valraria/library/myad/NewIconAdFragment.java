/*
 * Shows a strip of house icon ads that link to apps the device does not have installed, using a
 * JSON ad list cached in preferences, and fetches a fresh list from the ad server at most once a
 * day. onCreateView builds an empty layout of one large slot and two rows, then starts a
 * background task. The task shows the cached list, posts to the server when the day has passed,
 * stores the reply, and shows it if nothing was shown yet. Icon images are downloaded into a local
 * folder, reused by file name, and pruned after each refresh. Preference keys end with the host
 * activity's simple class name, so each activity class keeps its own list and timestamp.
 */
package jp.co.valraria.library.myad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.valraria.library.debug.LogUtil;
import jp.co.valraria.library.io.FileIOUtil;
import jp.co.valraria.library.io.PreferencesUtil;
import jp.co.valraria.library.layout.DisplayUtil;
import jp.co.valraria.library.network.HttpClientWrapper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewIconAdFragment extends Fragment {
	private LinearLayout iconRoot;
	/**
	 * One day in milliseconds (86,400,000); the server is asked again only once this much time has
	 * passed since the stored timestamp.
	 */
	protected static final long ICONAD_UPDATE_INTERVAL = (long) 24 * 60 * 60
			* 1000; //一日
	/**
	 * Divisor of the screen's short side: a small icon is short/8 square, the large slot short/4.
	 * With short = 720, small icons are 90 px and the large one 180 px.
	 */
	private static final int ICON_NO = 8;

	private Handler handler;
	private static final String ICON_AD_TIME_STAMP = "iconAd_time_stamp";
	private static final String ICON_AD_LISTS_JSON = "icon_ad_lists_json";
	protected static final String ICON_AD_URL = "https://ads.example/"
			+ "IconAd";
	private static final String ICON_IMAGE_FOLDER_NAME = "/idticon";

	/**
	 * Holds the first icon shown, at double size; smIconRoot2 and smIconRoot1 take the rest.
	 */
	FrameLayout frameLayout;
	LinearLayout smIconRoot2;
	LinearLayout smIconRoot1;
	/**
	 * Kept from onInflate and used by the background task for preferences, package info and the
	 * image folder path.
	 */
	private Activity targetActivity = null;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		targetActivity = activity;
		//アイコン広告保存用ファイル作成
		File file = new File(getIconAdImageRootPath(activity));
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		handler = new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return null;
		}

		LogUtil.trace();
		//Viewの構築
		iconRoot = new LinearLayout(activity);
		iconRoot.setOrientation(LinearLayout.HORIZONTAL);
		DisplayUtil displayUtil = new DisplayUtil(activity);
		// The strip spans the short side and is two small icons tall; the rows to the right of the
		// large slot are 3/4 of that width, which fits exactly six short/8 icons each.
		iconRoot.setLayoutParams(new FrameLayout.LayoutParams(displayUtil
				.getShortPixels(), displayUtil.getShortPixels() * 2
				/ ICON_NO));
		frameLayout = new FrameLayout(activity);
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
				displayUtil.getShortPixels() * 2 / ICON_NO, displayUtil
						.getShortPixels()
						* 2 / ICON_NO));
		iconRoot.addView(frameLayout);
		LinearLayout smallIconRoot = new LinearLayout(activity);
		smallIconRoot.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, displayUtil
						.getShortPixels()
						* 2 / ICON_NO));
		smallIconRoot.setOrientation(LinearLayout.VERTICAL);
		smIconRoot1 = new LinearLayout(activity);
		smIconRoot1.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, displayUtil
						.getShortPixels()
						/ ICON_NO));
		smallIconRoot.addView(smIconRoot1);
		smIconRoot2 = new LinearLayout(activity);
		smIconRoot2.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, displayUtil
						.getShortPixels()
						/ ICON_NO));
		smallIconRoot.addView(smIconRoot2);
		iconRoot.addView(smallIconRoot);

		// The task may finish before onActivityCreated, so the handler it posts to is made here.
		handler = new Handler();
		// Runs on a worker thread; showIconAd downloads images here, and only adding views is
		// posted to the main thread through handler.
		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {
				try {
					LogUtil.trace();
					//キャッシュからの読み込み
					boolean isShow = false;
					FragmentActivity activity = getActivity();
					if (activity == null) {
						return null;
					}
					try {
						String iconAdListJson = PreferencesUtil.getPreferences(
								activity, activity.getPackageName(),
								ICON_AD_LISTS_JSON
										+ activity.getClass().getSimpleName());
						// Shows the cached list first, so icons appear without waiting for the
						// network; isShow records whether that succeeded.
						isShow = showIconAd(iconAdListJson);
					} catch (PreferencesUtil.NoKeyException e1) {
						//Do nothing.
						LogUtil.trace();
					}

					//リクエスト
					long lastUpdatedTime = PreferencesUtil.getLong(
							targetActivity, targetActivity.getPackageName(),
							ICON_AD_TIME_STAMP
									+ activity.getClass().getSimpleName());
					// A reply that comes back null leaves the timestamp untouched, so the next
					// launch tries again.
					if ((System.currentTimeMillis() - lastUpdatedTime) >= ICONAD_UPDATE_INTERVAL) {
						String res = postServer();
						if (res == null) {
							//サーバからの取得失敗
							LogUtil.trace();
						} else {
							// 保存
							PreferencesUtil.setPreferences(targetActivity,
									targetActivity.getPackageName(),
									ICON_AD_LISTS_JSON
											+ activity.getClass()
													.getSimpleName(), res);
							PreferencesUtil.setLong(
									activity,
									activity.getPackageName(),
									ICON_AD_TIME_STAMP
											+ activity.getClass()
													.getSimpleName(),
									System.currentTimeMillis());
							// Skips showing the fresh list when the cached one is already on
							// screen; the new list then appears on a later launch.
							if (!isShow) {
								//アイコン広告がまだ表示されていなかったら
								LogUtil.trace();
								showIconAd(res);
							}
							// Runs after the reply is stored, so images that are still needed are
							// kept.
							deleteNeedLessFile(res);
						}
					}
				} catch (NullPointerException e) {
					LogUtil.trace();
				}
				return null;
			}

			// Posts the host activity's class name, package, versionCode ("ver", dropped when the
			// package lookup fails), and the default locale's language and country, and returns
			// the reply body.
			private String postServer() {
				HttpClientWrapper wrapper = new HttpClientWrapper(ICON_AD_URL);
				LogUtil.trace();
				//パラメータ作成
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("class", targetActivity
						.getClass().getSimpleName()));
				params.add(new BasicNameValuePair("pkg", targetActivity
						.getPackageName()));
				try {
					PackageInfo packageInfo = targetActivity
							.getPackageManager().getPackageInfo(
									targetActivity.getPackageName(),
									PackageManager.GET_ACTIVITIES);
					params.add(new BasicNameValuePair("ver", String
							.valueOf(packageInfo.versionCode)));
				} catch (PackageManager.NameNotFoundException e) {
				}
				params.add(new BasicNameValuePair("la", Locale.getDefault()
						.getLanguage()));
				params.add(new BasicNameValuePair("co", Locale.getDefault()
						.getCountry()));

				return wrapper.getStringByPost(params);
			}
		}.execute();

		LogUtil.trace();
		return iconRoot;
	}

	/**
	 * まだ使っているが、次回の更新時で不必要になったアイコン画像の削除
	 * 
	 * @param iconAdResponse
	 */
	private void deleteNeedLessFile(final String iconAdResponse) {
		try {
			// Keeps the on and off image names of every ad whose app is not installed, and hands
			// that list to FileIOUtil.deleteNeedlessFiles for the image folder.
			ArrayList<IconAdInfo> needIconAdList = getNeedIconAdList(iconAdResponse);
			ArrayList<String> needNameList = new ArrayList<String>();
			for (IconAdInfo info : needIconAdList) {
				needNameList.add(getFileName(info.imageOff));
				needNameList.add(getFileName(info.imageOn));
			}
			FileIOUtil.deleteNeedlessFiles(
					getIconAdImageRootPath(targetActivity), needNameList);
		} catch (NullPointerException e) {
		} catch (RuntimeException e) {
		}
	}

	/**
	 * アイコン広告表示
	 * 
	 * @param iconAdListJson
	 */
	private boolean showIconAd(final String iconAdListJson) {
		try {
			FragmentActivity activity = getActivity();
			if (activity == null) {
				return false;
			}
			final DisplayUtil displayUtil = new DisplayUtil(activity);

			ArrayList<IconAdInfo> iconAdInfoList = null;
			try {
				iconAdInfoList = getNeedIconAdList(iconAdListJson);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Keeps at most 13 ads: one for the large slot plus six for each of the two rows.
			if (iconAdInfoList.size() > 13) {
				for (int i = iconAdInfoList.size() - 1; i >= 13; i--) {
					// 一項目ずつでは計算量が多いか
					iconAdInfoList.remove(i);
				}
			}
			if (iconAdInfoList != null) {
				for (final IconAdInfo iconAdInfo : iconAdInfoList) {
					String offImageFileName = getFileName(iconAdInfo.imageOff);
					//ローカルキャッシュ用フォルダにアイコン画像があるか
					if (!FileIOUtil.exists(getIconAdImageRootPath(targetActivity)
							+ "/" + offImageFileName)) {
						//無い場合、saveImageで取得してくる
						boolean isSuccessSaveOffImage = saveImage(
								targetActivity, iconAdInfo.imageOff,
								offImageFileName);
						if (!isSuccessSaveOffImage) {
							continue;//取得失敗した場合は次へ
						}
					}
					//ここでOFF画像がローカルにある
					final Drawable offImageDrawable = Drawable
							.createFromPath(getIconAdImageRootPath(targetActivity)
									+ "/" + offImageFileName);

					//ON状態画像を保存
					String onImageFileName = getFileName(iconAdInfo.imageOn);
					if (!FileIOUtil.exists(getIconAdImageRootPath(targetActivity)
							+ "/" + onImageFileName)) {
						//無い場合、saveImageで取得してくる
						boolean isSuccessSaveOnImage = saveImage(
								targetActivity, iconAdInfo.imageOn,
								onImageFileName);
						if (!isSuccessSaveOnImage) {
							continue;//取得失敗した場合は次へ
						}
						//ここでON画像をローカルに作成
					}
					LogUtil.trace();
					final Drawable onImageDrawable = Drawable
							.createFromPath(getIconAdImageRootPath(targetActivity)
									+ "/" + onImageFileName);
					final Button icon = new Button(activity);
					icon.setLayoutParams(new LinearLayout.LayoutParams(
							displayUtil.getShortPixels() / ICON_NO, displayUtil
									.getShortPixels()
									/ ICON_NO));
					icon.setBackgroundDrawable(offImageDrawable);
					icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(iconAdInfo.link));
							FragmentActivity activity = getActivity();
							if (activity == null) {
								return;
							}
							activity.startActivity(intent);
						}
					});

					// Returns false so the click listener still fires. The on image shows while
					// the finger is down, is kept during moves, and the off image comes back on
					// any other action such as up or cancel.
					icon.setOnTouchListener(new View.OnTouchListener() {
						@SuppressWarnings("deprecation")
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								v.setBackgroundDrawable(onImageDrawable);
							} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
								;
							} else {
								v.setBackgroundDrawable(offImageDrawable);
							}
							return false;
						}
					});
					int duration = 3000;
					// For 3000 ms the icon fades in, spins once around the pixel point (50, 25)
					// and grows from 10% to full size, with one interpolator shared by all three.
					final AnimationSet animationSet = new AnimationSet(true);
					AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
					RotateAnimation rotateAnimation = new RotateAnimation((float) 0.0,
							(float) 360.0, (float) 50.0, (float) 25.0);
					ScaleAnimation scaleAnimation = new ScaleAnimation((float) 0.1,
							(float) 1.0, (float) 0.1, (float) 1.0);
					animationSet.addAnimation(alphaAnim);
					animationSet.addAnimation(rotateAnimation);
					animationSet.addAnimation(scaleAnimation);
					animationSet.setDuration(duration);

					LogUtil.trace();
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Placement goes in order: the first icon fills the empty large
								// slot and is resized to short/4, the next six go into
								// smIconRoot2, and later ones into smIconRoot1.
								if (frameLayout.getChildCount() == 0) {
									icon.setLayoutParams(new LinearLayout.LayoutParams(
											displayUtil.getShortPixels() / ICON_NO * 2,
											displayUtil.getShortPixels() / ICON_NO * 2));
									frameLayout.addView(icon);
								} else if (smIconRoot2.getChildCount() < 6) {
									smIconRoot2.addView(icon);
								} else {
									smIconRoot1.addView(icon);
								}
								icon.startAnimation(animationSet);
							}
						});
					}

				}
				return true;
			}
			return false;
		} catch (NullPointerException e) {
			LogUtil.trace();
			return false;
		}
	}

	/**
	 * インストールされている広告を省いたリストを作成
	 * 
	 * @param iconAdListJson
	 */
	private ArrayList<IconAdInfo> getNeedIconAdList(final String iconAdListJson)
			throws NullPointerException {
		// Returns null when the fragment is detached, when the installed-app query throws, or when
		// the JSON does not parse.
		ArrayList<String> pkgNameList = new ArrayList<String>(13);
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return null;
		}
		List<ApplicationInfo> installedApplications;
		try {
			installedApplications = activity.getPackageManager()
					.getInstalledApplications(0);
		} catch (Exception e) {
			return null;
		}
		for (ApplicationInfo info : installedApplications) {
			pkgNameList.add(info.packageName);

		}

		ArrayList<IconAdInfo> iconAdInfoList = new ArrayList<IconAdInfo>();
		try {
			JSONArray jsonArray = new JSONArray(iconAdListJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				IconAdInfo iconAdInfo = new IconAdInfo();
				// Each entry needs imageOff, imageOn, link and pkg; if any one is missing,
				// getString throws and the whole list becomes null.
				JSONObject object = jsonArray.getJSONObject(i);
				iconAdInfo.imageOff = object.getString("imageOff");
				iconAdInfo.imageOn = object.getString("imageOn");
				iconAdInfo.link = object.getString("link");
				iconAdInfo.pkg = object.getString("pkg");
				// Ads for packages already installed are dropped.
				boolean isInstalled = pkgNameList.contains(iconAdInfo.pkg);
				if (!isInstalled) {
					iconAdInfoList.add(iconAdInfo);
				}
			}
			return iconAdInfoList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * URLの最後（ファイル名）から拡張子を除き、".idt"を付けた名前を取得
	 * 
	 * @param url
	 */
	private String getFileName(String url) {
		// A last segment without "." is kept whole.
		int dot = url.lastIndexOf(".");
		// Takes the text after the last "/" and cuts it at the last dot. For example,
		// ".../img/icon_a.png" becomes "icon_a.idt" and ".../img/icon" becomes "icon.idt".
		String imageFileName = url.substring(url.lastIndexOf("/") + 1,
				dot > url.lastIndexOf("/") ? dot : url.length())
				+ ".idt";
		return imageFileName;
	}

	public IconAdInfo getIconAdInfo(Context context) {
		try {
			FragmentActivity activity = getActivity();
			if (activity == null) {
				return null;
			}
			// Reads a stored IconAdInfo keyed by the host activity's simple class name; returns
			// null when detached or when the key is absent.
			return PreferencesUtil
					.getModel(context, new IconAdInfo(), activity.getClass()
							.getSimpleName());
		} catch (PreferencesUtil.NoKeyException e) {
			return null;
		}
	}

	public String getIconAdImageRootPath(Activity context) {
		String filePath;
		try {
			// Falls back to the app's data directory when external storage is unavailable: a null
			// from getExternalFilesDir fails here and is caught.
			filePath = context.getExternalFilesDir(null).getAbsolutePath()
					+ ICON_IMAGE_FOLDER_NAME;
		} catch (Exception e) {
			filePath = context.getApplicationInfo().dataDir
					+ ICON_IMAGE_FOLDER_NAME;
		}
		return filePath;
	}

	/**
	 * 画像の取得とローカルキャッシュへの保存
	 * 
	 * @param context
	 * @param imageUrl
	 * @param imageFileName
	 * @return 保存成功の場合のみtrue
	 */
	private boolean saveImage(Activity context, String imageUrl,
			String imageFileName) {
		// Returns true only when the image downloads and the bitmap is written under the cache
		// folder.
		HttpClientWrapper httpClientWrapper = new HttpClientWrapper(imageUrl);
		Bitmap bitmap = httpClientWrapper.getBitmapByGet();
		if (bitmap != null) {
			boolean isSuccess = FileIOUtil.saveBitmap(
					getIconAdImageRootPath(context) + "/" + imageFileName,
					bitmap);
			if (isSuccess) {
				return true;
			}
		}
		return false;
	}

}
