/*
 * Fetches one server-chosen ad per frame id, caches its two images on disk, and keeps the ad data
 * and counters in preferences. sendData skips the request while the stored interval has not
 * passed. Otherwise it posts app, locale and stored counter data, parses the JSON reply into an
 * AdResponse, and returns it only when the ad is not rejected and is marked new. updateAd takes
 * such a response, downloads any missing images, stores the ad info, and deletes cached images
 * that no frame still names. Show and click counts are kept per frame and reset to zero after each
 * reply that is not rejected.
 */
package jp.co.valraria.library.myad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import jp.co.valraria.library.debug.LogUtil;
import jp.co.valraria.library.io.FileIOUtil;
import jp.co.valraria.library.io.PreferencesUtil;
import jp.co.valraria.library.network.HttpClientWrapper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLibrary {
	private static final String VALRARIA_SERVER_AD_ONE = "https://adserver.example/AdOne";
	private static final String IMAGE_FOLDER_NAME = "/idt";

	/**
	 * Preference file holding the last successful request time of each frame.
	 */
	private static final String PREF_NAME = "jp.co.valraria.library.myad";
	// 必要な画像名称を格納するプリファレンス名
	private static final String PREF_KEY_AD_NEEDIMAGE_NAME = "jp.co.valraria.library.ad.needimageName";
	/**
	 * Key prefix; the frame id is appended after "_", so each frame has its own timestamp.
	 */
	private static final String PREF_KEY_LAST_CONFIRM_TIME = "last_comfirm_time";


	/**
	 * If getExternalFilesDir returns null, getAbsolutePath throws and the catch falls back to the
	 * app's internal data directory; both paths end in "/idt".
	 */
	public static String getAdImageRootPath(Context context) {
		String filePath = null;
		try {
			filePath = context.getExternalFilesDir(null).getAbsolutePath() + IMAGE_FOLDER_NAME;
		} catch (Exception ex) {
			filePath = context.getApplicationInfo().dataDir + IMAGE_FOLDER_NAME;
		}
		return filePath;
	}

	/**
	 * Returns null for null arguments, while throttled, on connection or parse failure, on a
	 * missing field, when registState is "2", or when newAdState is not "1"; only a new, accepted
	 * ad comes back.
	 */
	public static AdResponse sendData(Context context, String frameId) {
		AdResponse adResponse = null;
		if (context == null || frameId == null) {
			return null;
		}

		// この広告を表示する前に、まだインターバルをこえてないのであれば、サーバーに情報を送らない
		if (isIntervalTime(context, frameId)) {
			return null;
		}

		String response = postAdInfoToServer(context, frameId);
		
		// 接続に失敗したとき
		if (response == null) {
			return null;
		} else {
			// 広告のリクエストが成功で、取得できた時のみ、時間を記録、ここでエラーになった場合は記録しないので、毎回問い合わせします。
			PreferencesUtil.setPreferences(context, PREF_NAME, PREF_KEY_LAST_CONFIRM_TIME + "_" + frameId, System.currentTimeMillis() + "");
		}

		// 成功だった時
		adResponse = new AdResponse();
		// A missing key throws JSONException and a non-numeric interval throws
		// NumberFormatException, caught by the second catch; both give null.
		try {
			JSONObject json = new JSONObject(response);
			adResponse.registState = json.getString("registState");
			adResponse.newAdState = json.getString("newAdState");
			adResponse.offImageUrl = json.getString("offImageUrl");
			adResponse.onImageUrl = json.getString("onImageUrl");
			adResponse.adId = json.getString("adId");
			adResponse.url = json.getString("url");
			// isIntervalTime adds this value to a millisecond timestamp, so it is taken as
			// milliseconds.
			adResponse.interval = Integer.parseInt(json.getString("interval"));
		} catch (JSONException e) {
			LogUtil.showException(e);
			return null;
		} catch (Exception e) {
			LogUtil.showException(e);
			return null;
		}

		if (adResponse.hasNullField()) {
			return null;
		}

		// NG なら、広告を表示しない
		if (adResponse.registState.equals("2")) {
			return null;
		}

		// サーバーとの接続が成功したらカウントを0にする
		AdLibrary.clearNo(context, frameId);

		// 次に更新されてなければ、広告データをプリファレンスに保存するのは辞める
		if (!adResponse.newAdState.equals("1")) {
			return null;
		}

		return adResponse;
	}

	/**
	 * Synchronized on the class so concurrent calls cannot interleave downloads, preference writes
	 * and cleanup. Returns false as soon as a missing image fails to save, before any preference
	 * is written; an off image saved just before a failed on image stays on disk.
	 */
	public synchronized static boolean updateAd(Context context, String frameId,
			AdResponse adResponse) {
		// [2] 次に、画像がなければ、画像をダウンロード（あればスキップ）
		boolean isSuccessSaveOffImage = false;
		boolean isSuccessSaveOnImage = false;

		// ーーーーーーーー オフ画像の保存 ーーーーーーーーーーーーーーーー
		String offImageFileName = getFileName(adResponse.offImageUrl);
		boolean offImageExists = FileIOUtil.exists(getAdImageRootPath(context) + "/"
				+ offImageFileName);
		if (!offImageExists) {
			isSuccessSaveOffImage = saveImage(context, adResponse.offImageUrl, offImageFileName);
			if (!isSuccessSaveOffImage) {
				return false;
			}
		}

		// ーーーーーーーーー オン画像の保存 ーーーーーーーーーーーーーーーーー
		String onImageFileName = getFileName(adResponse.onImageUrl);
		boolean onImageExists = FileIOUtil.exists(getAdImageRootPath(context) + "/"
				+ onImageFileName);
		if (!onImageExists) {
			isSuccessSaveOnImage = saveImage(context, adResponse.onImageUrl, onImageFileName);
			if (!isSuccessSaveOnImage) {
				return false;
			}
		}

		// どっちもプリファレンスに記憶
		PreferencesUtil.setPreferences(context, PREF_KEY_AD_NEEDIMAGE_NAME, "on" + frameId,
				onImageFileName);
		PreferencesUtil.setPreferences(context, PREF_KEY_AD_NEEDIMAGE_NAME, "off" + frameId,
				offImageFileName);

		// Read after both names are written, so the new images are in the keep list.
		Collection<String> needImageList = PreferencesUtil.getValues(context,
				PREF_KEY_AD_NEEDIMAGE_NAME);

		// [3] 広告データを記憶
		updateAdInfo(context, frameId, adResponse.interval, adResponse.adId, adResponse.url,
				offImageFileName, onImageFileName);

		// Cleanup comes last, after the new files exist and are recorded.
		deleteNeedlessImage(context, needImageList);
		return true;
	}

	/**
	 * Every file under the image root whose name is not in the list is removed.
	 */
	private static void deleteNeedlessImage(Context context, Collection<String> needImageList) {
		ArrayList<String> exceptList = new ArrayList<String>();
		for (String fileName : needImageList) {
			exceptList.add(fileName);
		}

		// [4] プリファレンスに記憶された画像だけをのこして、あとは消す
		FileIOUtil.deleteNeedlessFiles(getAdImageRootPath(context), exceptList);
	}

	/**
	 * Stored under the frame id, the same key getAdInfo reads, replacing the frame's previous ad
	 * data.
	 */
	private static void updateAdInfo(Context context, String frameId, int interval, String adId,
			String url, String offImageFileName, String onImageFileName) {
		// 広告データをプリファレンスに登録
		AdInfo adInfo = new AdInfo();
		adInfo.setFrameId(frameId);
		adInfo.setAdId(adId);
		adInfo.setUrl(url);
		adInfo.setOffImageFileName(offImageFileName);
		adInfo.setOnImageFileName(onImageFileName);
		adInfo.setInterval(interval);
		PreferencesUtil.setModel(context, adInfo, adInfo.getFrameId());
	}

	/**
	 * True only when the download yields a bitmap and writing it succeeds.
	 */
	private static boolean saveImage(Context context, String imageUrl, String imageFileName) {
		Bitmap bitmap = new HttpClientWrapper(imageUrl).getBitmapByGet();

		if (bitmap != null) {
			boolean isSuccess = FileIOUtil.saveBitmap(getAdImageRootPath(context) + "/"
					+ imageFileName, bitmap);
			if (!isSuccess) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Keeps the text between the last "/" and the last "." (or the end, when the last segment has
	 * no ".") and adds ".idt". For example, ".../ads/banner.png" gives "banner.idt". URLs with the
	 * same base name share one cached file.
	 */
	private static String getFileName(String imageUrl) {
		int dot = imageUrl.lastIndexOf(".");
		String imageFileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1,
				dot > imageUrl.lastIndexOf("/") ? dot : imageUrl.length());
		imageFileName = imageFileName + ".idt";
		return imageFileName;
	}

	/**
	 * pkg, country, language and frameId are always sent; ver and ln only when the package lookup
	 * succeeds; adId, showNo and clickNo only once an ad is stored for the frame. The reply body,
	 * or null on failure, goes back to sendData.
	 */
	private static String postAdInfoToServer(Context context, String frameId) {
		AdInfo adInfo = getAdInfo(context, frameId);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pkg", context.getPackageName()));
		params.add(new BasicNameValuePair("country", Locale.getDefault().getCountry()));
		params.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage()));
		params.add(new BasicNameValuePair("frameId", frameId));

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			params.add(new BasicNameValuePair("ver", pInfo.versionCode + ""));
			params.add(new BasicNameValuePair("ln", Locale.getDefault().toString()));
		} catch (Exception e) {
			// 送らない
		}

		if (adInfo != null) {
			params.add(new BasicNameValuePair("adId", adInfo.getAdId()));

			params.add(new BasicNameValuePair("showNo", String.valueOf(adInfo.getShowNo())));
			params.add(new BasicNameValuePair("clickNo", String.valueOf(adInfo.getClickNo())));
		}

		return new HttpClientWrapper(VALRARIA_SERVER_AD_ONE).getStringByPost(params);
	}

	/**
	 * True only when an AdInfo exists and last time plus interval is still in the future. A
	 * missing or unparsable time counts as 0, so the interval has passed. Example: last 1,000,000
	 * and interval 60,000 stay throttled until the clock passes 1,060,000. With no AdInfo the
	 * result is false, so a frame's first request always goes out.
	 */
	public static boolean isIntervalTime(Context context, String frameId) {
		boolean result = false;
		AdInfo adInfo = getAdInfo(context, frameId);

		// interval を取得、0も取れるはずなので、確実にとれる
		if (adInfo != null) {
			int interval = adInfo.getInterval();
			long lastConfirmMillSeconds = 0;
			try {
				lastConfirmMillSeconds = Long.parseLong(PreferencesUtil.getPreferences(context,
						PREF_NAME, PREF_KEY_LAST_CONFIRM_TIME + "_" + frameId));
			} catch (NumberFormatException e) {
			} catch (PreferencesUtil.NoKeyException e) {
			}

			// 前回の確認時間にインターバル足しても、まだ現在時刻のほうが大きいなら、インターバル時間とみなす
			if ((lastConfirmMillSeconds + interval) > System.currentTimeMillis()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Counter lives in the file named package name + ".AdInfo" + frameId; a missing or unparsable
	 * value counts as 0 before incrementing, so "4" becomes "5".
	 */
	public static void countShowNo(final Context context, final String frameId) {
		String name = context.getPackageName() + "." + AdInfo.class.getSimpleName() + frameId;
		String key_showNo = "showNo";
		int showNo = 0;
		try {
			showNo = Integer.parseInt(PreferencesUtil.getPreferences(context, name, key_showNo));
		} catch (NumberFormatException e) {
		} catch (PreferencesUtil.NoKeyException e) {
		}
		PreferencesUtil.setPreferences(context, name, key_showNo, ++showNo + "");

	}

	/**
	 * Same scheme as countShowNo under the key "clickNo".
	 */
	public static void countClickNo(final Context context, final String frameId) {
		String name = context.getPackageName() + "." + AdInfo.class.getSimpleName() + frameId;
		String key_click = "clickNo";
		int clickNo = 0;
		try {
			clickNo = Integer.parseInt(PreferencesUtil.getPreferences(context, name, key_click));
		} catch (NumberFormatException e) {
		} catch (PreferencesUtil.NoKeyException e) {
		}
		PreferencesUtil.setPreferences(context, name, key_click, ++clickNo + "");

	}

	/**
	 * Writes "0" to both counters in the same per-frame file the count methods use.
	 */
	private static void clearNo(final Context context, final String frameId) {
		String name = context.getPackageName() + "." + AdInfo.class.getSimpleName() + frameId;
		String key_click = "clickNo";
		String key_show = "showNo";
		PreferencesUtil.setPreferences(context, name, key_click, "0");
		PreferencesUtil.setPreferences(context, name, key_show, "0");

	}

	/**
	 * Null when nothing has been stored for the frame; isIntervalTime and postAdInfoToServer treat
	 * that as no ad yet.
	 */
	public static AdInfo getAdInfo(final Context context, final String frameId) {
		AdInfo info = null;
		try {
			info = PreferencesUtil.getModel(context, new AdInfo(), frameId);
		} catch (PreferencesUtil.NoKeyException e) {
		}
		return info;
	}

}
