/*
 * Shows a saved news item in an alert dialog. Its OK button records an analytics event, dispatches
 * it at once, and then opens the news URL in whatever app handles a view intent.
 */
package com.ixvarex.frecrelibrary.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;

class NewsDialog {

	public static void showNews(final Activity ac, final NewsModel newsModel) {
		AlertDialog.Builder bld = new AlertDialog.Builder(ac);

		bld.setMessage(newsModel.getNewsMessage());

		bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				EasyTracker.getInstance().setContext(ac);
				EasyTracker.getTracker().sendEvent("news_click","news_click","news_click",1L);
				GAServiceManager.getInstance().dispatch();
				
				// Only the OK button runs this listener, so closing the dialog any other way sends
				// no event and opens nothing.
				Uri uri = Uri.parse(newsModel.getNewsUrl());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				ac.startActivity(it);

			}
		});

		AlertDialog alertDialog = bld.create();
		alertDialog.show();
	}
}
