/*
 * Holds one news item's message, URL and id, filled either from the server's JSON reply or from
 * saved preferences.
 */
package com.ixvarex.frecrelibrary.news;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

class NewsModel {
	private String newsMessage;
	private String newsUrl;
	private String newsId;

	/**
	 * Sets the fields in order and throws JSONException when the text is not a JSON object or any
	 * of the three keys is missing. Fields read before the failure may already be set. Returns
	 * this so the call can be chained after the constructor.
	 */
	NewsModel build(String newsJsonReturnParam) throws JSONException {
		JSONObject json = new JSONObject(newsJsonReturnParam);
		this.newsMessage = json.getString("newsMessage");
		this.newsUrl = json.getString("newsUrl");
		this.newsId = json.getString("newsId");
		return this;
	}

	public String getNewsMessage() {
		return newsMessage;
	}

	public void setNewsMessage(String newsMessage) {
		this.newsMessage = newsMessage;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public NewsModel buildByIo(Activity activity) {

		this.newsId = NewsIo.getId(activity);
		this.newsMessage = NewsIo.getMessage(activity);
		this.newsUrl = NewsIo.getUrl(activity);
		if (newsId == null || newsMessage == null || newsUrl == null) {
			return null;
		}

		return this;
	}

}
