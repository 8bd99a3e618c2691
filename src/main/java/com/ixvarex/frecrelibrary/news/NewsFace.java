/*
 * Fetches the news item for this app and shows it at most once per news id. downloadNewsAsync
 * posts the package name in the background and returns nothing; when the JSON reply parses, it
 * saves the reply's id, message and URL through NewsIo. showNewsIfNotShown reads those saved
 * fields in a LoadingTask and opens the dialog only when the id differs from the last one shown.
 * The two methods meet only through preferences.
 */
package com.ixvarex.frecrelibrary.news;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ixvarex.frecrelibrary.debug.LogUtil;
import com.ixvarex.frecrelibrary.network.HttpClientWrapper;
import com.ixvarex.frecrelibrary.network.LoadingTask;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class NewsFace {
	public static void downloadNewsAsync(final Context context) {

		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {

				String url = "https://news.example/News";
				HttpClientWrapper hc = new HttpClientWrapper(url);
				ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("pkg", context
						.getPackageName()));
				String returnValue = hc.getStringByPost(postParams);
				// A null reply means the request failed, so the cause is logged and the news saved
				// earlier is kept.
				if (returnValue == null) {
					LogUtil.showException(hc.getException());

				} else {
					// return model
					NewsModel newsModel;
					try {
						newsModel = new NewsModel().build(returnValue);
						NewsIo.setId(context, newsModel.getNewsId());
						NewsIo.setMessage(context, newsModel.getNewsMessage());
						NewsIo.setUrl(context, newsModel.getNewsUrl());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				return null;
			}

		}.execute();

	}

	public static void showNewsIfNotShown(final Activity activity) {
		LoadingTask task = new LoadingTask(activity, true) {

			@Override
			protected void after(Object object) {

				if (object == null) {
					return;
				}
				final NewsModel newsModel = (NewsModel) object;
				if (!NewsIo.isAlreadyShown(activity, newsModel)) {
					// shownフラグ
					NewsIo.setLatestShownNewsId(activity, newsModel.getNewsId());
					EasyTracker.getInstance().setContext(activity);
					EasyTracker.getTracker().sendEvent("news_show","news_show","news_show",1L);
					GAServiceManager.getInstance().dispatch();
					// 表示
					NewsDialog.showNews(activity, newsModel);
				}

			}

			@Override
			protected Object background() {
				NewsModel newsModel = new NewsModel().buildByIo(activity);
				if (newsModel == null) {
					newsModel = null;
				}
				return newsModel;
			}

			@Override
			protected void before() {
			}

		};
		task.execute(new Runnable[0]);
	}

}
