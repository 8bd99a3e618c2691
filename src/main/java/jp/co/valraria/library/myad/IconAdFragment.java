/*
 * Shows a horizontal strip of icon ads for apps that are not installed on the device, and opens
 * each ad's link when it is tapped. onInflate records the host activity and creates the image
 * cache folder, and onCreateView builds the scrolling strip. onResume starts a background task
 * that first draws the JSON list cached in preferences. When 24 hours have passed since the stored
 * timestamp, the task posts device details to the server, stores the new list and time, draws it
 * if nothing was shown, and prunes cached images. Each image is downloaded once per file name, and
 * views are added through the handler made in onActivityCreated.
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
import android.widget.HorizontalScrollView;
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

public class IconAdFragment extends Fragment {

	/**
	 * Appended to either the external files dir or the app data dir by getIconAdImageRootPath.
	 */
	private static final String ICON_IMAGE_FOLDER_NAME = "/idticon";

	/**
	 * Suffixed with the activity's simple class name, so each activity class keeps its own
	 * timestamp and list.
	 */
	private static final String ICON_AD_TIME_STAMP = "iconAd_time_stamp";

	private static final String ICON_AD_LISTS_JSON = "icon_ad_lists_json";

	/**
	 * 86,400,000 ms, which fits in an int before it is widened to long.
	 */
	protected static final long ICONAD_UPDATE_INTERVAL = 1000 * 60 * 60 * 24; //24時間

	/**
	 * Icons are square, with a side of getShortPixels() / ICON_NO; for example 720 / 6 = 120 px.
	 */
	private static final int ICON_NO = 6;

	protected static final String ICON_AD_URL = "https://iconad-server.example/IconAd";

	private LinearLayout iconRoot;

	private Handler handler;

	private AsyncTask<String, String, String> task;

	/**
	 * Set only in onInflate; the background task and every cache path read it.
	 */
	private Activity targetActivity = null;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		this.targetActivity = activity;
		// Creates the cache folder up front so downloaded images have a folder to be written into.
		File file = new File(getIconAdImageRootPath(activity));
		if(!file.exists()){
			file.mkdirs();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A Handler made here binds to the main looper, so Runnables posted from the background
		// task run on the UI thread.
		handler = new Handler();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		FragmentActivity activity = this.getActivity();
		if(activity == null){
			return null;
		}
		HorizontalScrollView rootView = new HorizontalScrollView(activity);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		iconRoot = new LinearLayout(activity);
		iconRoot.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		iconRoot.setOrientation(LinearLayout.HORIZONTAL);

		DisplayUtil dispUtil = new DisplayUtil(activity);
		// Replaces the params set above: the width is the short screen side and the height is one
		// icon side, e.g. 720 × 120 px.
		iconRoot.setLayoutParams(new FrameLayout.LayoutParams(
				dispUtil.getShortPixels(),
				dispUtil.getShortPixels() /  ICON_NO));

		rootView.addView(iconRoot);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		//広告運用とサーバーへアクセスするのは子スレッド
		if(iconRoot.getChildCount() > 0 || (task != null && task.getStatus() != AsyncTask.Status.FINISHED)){
			// Icons already present, or a task still loading them, mean the list was loaded earlier
			// or is on its way; loading again would add duplicates.
			return;
		}
		iconRoot.removeAllViews();

		task = new AsyncTask<String, String, String>(){

			@Override
			protected String doInBackground(String... arg0) {
				try{
					boolean isShow = false;

					FragmentActivity activity = getActivity();
					if(activity != null){
						try {
							// Throws NoKeyException before anything is stored for this activity
							// class; isShow then stays false.
							String jsonStr = PreferencesUtil.getPreferences(activity, activity.getPackageName(), ICON_AD_LISTS_JSON + activity.getClass().getSimpleName());
							isShow = showIconAd(jsonStr);
						} catch (PreferencesUtil.NoKeyException e) {
							LogUtil.trace();
						}
						long timeStamp;

						timeStamp = PreferencesUtil.getLong(targetActivity, targetActivity.getPackageName(), ICON_AD_TIME_STAMP + activity.getClass().getSimpleName());

						// E.g. a timestamp stored 10 h ago gives 36,000,000 < 86,400,000, so the
						// task returns without contacting the server.
						long interval = System.currentTimeMillis() - timeStamp;
						if(interval < ICONAD_UPDATE_INTERVAL){
							//更新しない
							return null;
						}

						String jsonStr = postServer();
						if(jsonStr != null){
							// The list and time are stored only on a non-null reply, so a failed
							// request is retried on the next onResume.
							PreferencesUtil.setPreferences(targetActivity, targetActivity.getPackageName(), ICON_AD_LISTS_JSON + activity.getClass().getSimpleName(), jsonStr);
							PreferencesUtil.setLong(activity, activity.getPackageName(), ICON_AD_TIME_STAMP + activity.getClass().getSimpleName(), System.currentTimeMillis());
							// If the cached list drew nothing (no cache, bad JSON, no activity),
							// the fresh list is drawn now instead.
							if(!isShow){
								//キャッシュされたアイコンが無いので、もう一度表示させる
								LogUtil.trace();
								showIconAd(jsonStr);
							}
							// Runs after drawing, so images the new list still needs are kept.
							deleteNeedLessFile(jsonStr);
						}else{
							LogUtil.trace();
						}
					}

				}catch(NullPointerException e){
					// A NullPointerException anywhere in the task, e.g. targetActivity unset, ends
					// it with only a trace.
					LogUtil.trace();
				}
				return null;
			}

			// Sends class, pkg, ver (versionCode, omitted when the package lookup fails), la and
			// co as POST fields and returns the wrapper's string result.
			private String postServer(){
				HttpClientWrapper clientWrapper = new HttpClientWrapper(ICON_AD_URL);
				ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("class", targetActivity.getClass().getSimpleName()));
				list.add(new BasicNameValuePair("pkg", targetActivity.getPackageName()));
				try {
					PackageInfo pi = targetActivity.getPackageManager().getPackageInfo(targetActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
					list.add(new BasicNameValuePair("ver", "" + pi.versionCode));
				} catch (PackageManager.NameNotFoundException e) {
					;
				}
				list.add(new BasicNameValuePair("la", Locale.getDefault().getLanguage()));
				list.add(new BasicNameValuePair("co", Locale.getDefault().getCountry()));
				return clientWrapper.getStringByPost(list);
			}

		}.execute();

	}

	/***
	 * 現在の広告リストで不要になったキャッシュ画像を削除する
	 * @param jsonStr
	 */
	private void deleteNeedLessFile(String jsonStr){
		try {
			// Ads for installed packages are filtered out here, so their images are deleted too; a
			// null list throws NPE, which is swallowed.
			ArrayList<IconAdInfo> needIconAdList = getNeedIconAdList(jsonStr);
			ArrayList<String> needFileList = new ArrayList<>();
			for(IconAdInfo iia : needIconAdList){
				needFileList.add(getFileName(iia.imageOff));
				needFileList.add(getFileName(iia.imageOn));
			}
			FileIOUtil.deleteNeedlessFiles(getIconAdImageRootPath(targetActivity), needFileList);
		}catch(NullPointerException e){
		}catch(RuntimeException e){
		}
	}

	/**
	 * Returns true once the list parses, even if every icon is skipped; returns false on no
	 * activity, a null list or an NPE.
	 */
	private boolean showIconAd(String jsonStr){
		try{
			FragmentActivity activity = this.getActivity();

			if(activity == null){
				return false;
			}

			DisplayUtil dispUtil = new DisplayUtil(activity);

			final ArrayList<IconAdInfo> iconAdInfoList = getNeedIconAdList(jsonStr);

			if(iconAdInfoList == null){
				return false;
			}

			for(final IconAdInfo iconAdInfo : iconAdInfoList){
				Drawable offDrawable = null;
				String offImageFileName = getFileName(iconAdInfo.imageOff);
				// Both images must be cached before a button is made; if either download fails the
				// ad is skipped, but an off image already saved stays on disk.
				if(!FileIOUtil.exists(getIconAdImageRootPath(targetActivity) + "/" + offImageFileName)){
					//画像がまだ未キャッシングなら保存しに行く
					boolean res = saveImage(targetActivity, iconAdInfo.imageOff, offImageFileName);
					if(res == false){
						continue;
					}
				}
				offDrawable = Drawable.createFromPath(getIconAdImageRootPath(targetActivity) + "/" + offImageFileName);

				Drawable onDrawable = null;
				String onImageFileName = getFileName(iconAdInfo.imageOn);
				if(!FileIOUtil.exists(getIconAdImageRootPath(targetActivity) + "/" + onImageFileName)){
					//画像がまだ未キャッシングなら保存しに行く
					boolean res = saveImage(targetActivity, iconAdInfo.imageOn, onImageFileName);
					if(res == false){
						continue;
					}
				}
				onDrawable = Drawable.createFromPath(getIconAdImageRootPath(targetActivity) + "/" + onImageFileName);

				final Drawable onImageDrawable = onDrawable;
				final Drawable offImageDrawable = offDrawable;

				// A square button with side getShortPixels() / ICON_NO, matching the strip height.
				final Button icon = new Button(activity);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						dispUtil.getShortPixels() / ICON_NO,
						dispUtil.getShortPixels() / ICON_NO);
				icon.setLayoutParams(param);
				icon.setBackgroundDrawable(offImageDrawable);

				// ACTION_VIEW on the ad link; nothing happens if the fragment is detached at tap
				// time.
				icon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(
								"android.intent.action.VIEW");
						intent.setData(Uri.parse(iconAdInfo.link));
						FragmentActivity activity = getActivity();
						if(activity != null){
							activity.startActivity(intent);
						}
					}
				});

				icon.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// Down shows the pressed image; any other action except MOVE (up,
							// cancel) restores the normal one.
							v.setBackgroundDrawable(onImageDrawable);
						} else if (event.getAction() != MotionEvent.ACTION_MOVE) {
							v.setBackgroundDrawable(offImageDrawable);
						}
						// Returning false leaves the event unconsumed, so the click listener still
						// fires.
						return false;
					}
				});

				// Over 3000 ms the icon fades in from 0, spins 360° about the absolute pixel point
				// (50, 25) and grows from 10% size; true shares one interpolator.
				final AnimationSet animSet = new AnimationSet(true);
				// アルファ
				AlphaAnimation alpha = new AlphaAnimation(0F, 1.0F);
				// 回転
				RotateAnimation rotate = new RotateAnimation(0F, 360.0F, 50F,
						25F);
				// ズーム
				ScaleAnimation scale = new ScaleAnimation(0.1F, 1.0F, 0.1F, 1.0F);
				// AnimationSetに登録
				animSet.addAnimation(alpha);
				animSet.addAnimation(rotate);
				animSet.addAnimation(scale);
				animSet.setDuration(3000); // 持続時間を設定

				//UIスレッドにポスト
				if(handler != null){
					// View changes must happen on the UI thread, which is why the add is posted;
					// with no handler, the icon is built but never added.
					handler.post(new Runnable(){
						public void run() {
							iconRoot.addView(icon);
							// View適応
							icon.startAnimation(animSet);
						}
					});
				}

			}
			return true;
		}catch(NullPointerException e){
			LogUtil.trace();
		}
		return false;
	}

	/***
	 * 表示すべきアイコン広告のリストを返す
	 * @param jsonStr サーバーから取得するjson文字列
	 * @return 表示すべきアイコン広告のリスト
	 */
	private ArrayList<IconAdInfo> getNeedIconAdList(String jsonStr) throws NullPointerException{
		//json文字列からiconAdInfoの配列リストに変換
		ArrayList<String> pkgNameList = new ArrayList<>(); //インストールされているpkg名のリスト
		FragmentActivity activity = getActivity();
		if(activity == null){
			return null;
		}

		try{
			// Lists every installed package name; any failure here makes the whole result null.
			List<ApplicationInfo> applications = activity.getPackageManager().getInstalledApplications(0);
			for(ApplicationInfo appInfo : applications){
				pkgNameList.add(appInfo.packageName);
			}
		}catch(Exception e){
			return null;
		}

		final ArrayList<IconAdInfo> iconAdInfoList = new ArrayList<IconAdInfo>(); //アイコン表示する予定があるもののリスト
		try {
			// Expects an array of objects with string keys imageOff, imageOn, link and pkg; one
			// missing key fails the whole parse and returns null.
			JSONArray jsonArray = new JSONArray(jsonStr);
			for(int i=0; i<jsonArray.length(); i++){
				IconAdInfo iconAd = new IconAdInfo();
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				iconAd.imageOff = jsonObj.getString("imageOff");
				iconAd.imageOn = jsonObj.getString("imageOn");
				iconAd.link = jsonObj.getString("link");
				iconAd.pkg = jsonObj.getString("pkg");
				// Ads for packages already on the device are dropped, e.g. an entry whose pkg is
				// this app's own package.
				boolean isExistPkg = pkgNameList.contains(iconAd.pkg);
				if(!isExistPkg){
					iconAdInfoList.add(iconAd);
				}
			}
			return iconAdInfoList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * For example, ".../img/icon_a.png" becomes "icon_a.idt"; a last segment without '.' is kept
	 * whole. URLs with the same final name share one file.
	 */
	private String getFileName(String imageUrl) {
		int dot = imageUrl.lastIndexOf(".");
		// A dot in a folder name is ignored: for "a/b.c/file", the dot at 3 is before the slash at
		// 5, giving "file.idt".
		return imageUrl.substring(imageUrl.lastIndexOf("/") + 1, dot > imageUrl.lastIndexOf("/") ? dot : imageUrl.length()) + ".idt";
	}


	/**
	 * Reads a stored IconAdInfo through context, keyed by the host activity's simple name; null
	 * when detached or when no entry exists.
	 */
	public IconAdInfo getIconAdInfo(Context context) {
		IconAdInfo res = null;
		try {
			FragmentActivity activity = this.getActivity();
			if(activity == null){
				return null;
			}
			res = PreferencesUtil.getModel(context, new IconAdInfo(), activity.getClass().getSimpleName());
		} catch (PreferencesUtil.NoKeyException e) {
			;
		}
		return res;
	}

	public String getIconAdImageRootPath(Activity context){
		String path;
		try{
			// getExternalFilesDir returns null when external storage is unavailable; the resulting
			// NPE falls back to the internal data dir.
			path = context.getExternalFilesDir(null).getAbsolutePath() + ICON_IMAGE_FOLDER_NAME;
		}catch(Exception e){
			path = context.getApplicationInfo().dataDir + ICON_IMAGE_FOLDER_NAME;
		}
		return path;
	}



	/**
	 * True only when the GET yields a bitmap and saveBitmap reports success.
	 */
	private boolean saveImage(Activity targetActivity, String url, String fileName) {
		boolean res = false;
		HttpClientWrapper httpClientWrapper = new HttpClientWrapper(url);
		Bitmap bitmapByGet = httpClientWrapper.getBitmapByGet();
		if(bitmapByGet!=null){
			boolean isSaved = FileIOUtil.saveBitmap(getIconAdImageRootPath(targetActivity) + "/" + fileName,
					bitmapByGet);
			if(isSaved){
				res = true;
			}
		}
		return res;
	}

}
