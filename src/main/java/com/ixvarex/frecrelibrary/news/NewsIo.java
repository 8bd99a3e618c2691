/*
 * Persists the downloaded news item and the id of the last news shown, all in one named
 * preferences file through PreferencesUtil. Each getter turns a missing key into null, which
 * NewsModel.buildByIo treats as having no news. Each setter overwrites one key, so saving a full
 * news item takes three calls.
 */
package com.ixvarex.frecrelibrary.news;

import android.content.Context;

import com.ixvarex.frecrelibrary.io.PreferencesUtil;

class NewsIo {
	private static final String PREFERENCES_NAME = "com.ixvarex.frecrelibrary.news.login";
	private static final String PREFERENCES_KEY_STRING_LATEST_SHOWN_NEWS_ID = "preferences_key_string_latest_shown_news_id";// 最後に表示したNEWSのid
	private static final String PREFERENCES_KEY_STRING_NEWS_ID = "preferences_key_string_news_id";
	private static final String PREFERENCES_KEY_STRING_NEWS_URL = "preferences_key_string_news_url";
	private static final String PREFERENCES_KEY_STRING_NEWS_MESSAGE = "preferences_key_string_news_message";

	static String getUrl(Context context) {
		String newsUrl = null;
		try {
			newsUrl = PreferencesUtil.getString(context, PREFERENCES_NAME,
					PREFERENCES_KEY_STRING_NEWS_URL);
		} catch (PreferencesUtil.NoKeyException e) {
		}
		return newsUrl;
	}

	static String getId(Context context) {
		String newsId = null;
		try {
			newsId = PreferencesUtil.getString(context, PREFERENCES_NAME,
					PREFERENCES_KEY_STRING_NEWS_ID);
		} catch (PreferencesUtil.NoKeyException e) {

		}
		return newsId;
	}

	static String getMessage(Context context) {
		String newsMessage = null;
		try {
			newsMessage = PreferencesUtil.getString(context, PREFERENCES_NAME,
					PREFERENCES_KEY_STRING_NEWS_MESSAGE);
		} catch (PreferencesUtil.NoKeyException e) {
		}
		return newsMessage;
	}

	static void setUrl(Context context, String string) {
		PreferencesUtil.setString(context, PREFERENCES_NAME,
				PREFERENCES_KEY_STRING_NEWS_URL, string);
	}

	static void setId(Context context, String string) {
		PreferencesUtil.setString(context, PREFERENCES_NAME,
				PREFERENCES_KEY_STRING_NEWS_ID, string);
	}

	static void setMessage(Context context, String string) {
		PreferencesUtil.setString(context, PREFERENCES_NAME,
				PREFERENCES_KEY_STRING_NEWS_MESSAGE, string);
	}

	public static boolean isAlreadyShown(Context context, NewsModel newsModel) {
		String latestShownNewsId;
		// If no shown id was ever recorded, the news counts as unshown. Otherwise plain string
		// equality decides: a stored "7" against a model id "7" gives true, and any other id from
		// a later download gives false.
		try {
			latestShownNewsId = PreferencesUtil.getString(context,
					PREFERENCES_NAME,
					PREFERENCES_KEY_STRING_LATEST_SHOWN_NEWS_ID);
		} catch (PreferencesUtil.NoKeyException e) {
			return false;
		}
		return newsModel.getNewsId().equals(latestShownNewsId);
	}

	/**
	 * This is called before the dialog opens, so showing the dialog once marks the news as seen.
	 */
	public static void setLatestShownNewsId(Context context, String newsId) {
		PreferencesUtil.setString(context, PREFERENCES_NAME,
				PREFERENCES_KEY_STRING_LATEST_SHOWN_NEWS_ID, newsId);
	}
}
