/*
 * Fills a ranking ListView in the background behind a spinner. Rows come from the given list when
 * it has entries. Otherwise, if download is set, they come from JSON fetched at the first URL
 * argument, and the downloaded entries are also added to the caller's list. Rows collect in an
 * in-memory cursor, which is bound to a two-column adapter on the UI thread.
 */
package com.ixvarex.catpunch.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.ixvarex.catpunch.R;

import java.util.ArrayList;

import jp.co.valraria.library.network.HttpClientWrapper;

import org.json.JSONException;

public class RankListLoaderBase extends AsyncTask<String, Void, Boolean> {
	private ListView listView;
	private ArrayList<UserStatsBase> userStats;
	private boolean download;
	
	private ProgressDialog progress;
	private Context context;
	
	/**
	 * SimpleCursorAdapter needs the _id column. columns and layouts pair name with the rank-name
	 * view and value with the score view.
	 */
	private final String[] matrix = { "_id", "name", "value" };
	private final String[] columns = { "name", "value" };
	private final int[] layouts = { R.id.rankingList_tv_rankName,
			R.id.rankingList_tv_rankScore };
	private MatrixCursor cursor;
	
	public RankListLoaderBase(Context context, ListView listView,
			ArrayList<UserStatsBase> userStats, boolean download) {
		this.context = context;
		this.listView = listView;
		this.userStats = userStats;
		this.download = download;
		
		cursor = new MatrixCursor(matrix);
	}

	@Override
	protected void onPreExecute() {
		progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setCancelable(false);
		progress.setMessage(ConstBase.PROGRESS_LOADING);
	    progress.show();
	}

	@Override
	protected Boolean doInBackground(String... getKeyUrl) {
		int num = 0;
		if(!userStats.isEmpty()){
			// The rank is the position plus one, and scores are truncated to whole numbers; for
			// example, entry 0 with a score of 12.7 shows as 1. and 12.
			for (int i = 0; i < userStats.size(); i++) {
				cursor.addRow(new Object[] { num++, (i+1) + ".\t" + userStats.get(i).getUserName(),
						Integer.toString((int) userStats.get(i).getUserScore()) });
			}
		}
		else{
			// With no data and no download, an empty list is shown and no error appears.
			if (!download)
				return true;
			
			HttpClientWrapper internetCheck = new HttpClientWrapper(getKeyUrl[0]);
			// The URL is requested twice: once here as the reachability check, and again inside
			// downloadJSONString.
			if (internetCheck.getStringByGet() != null){
				try {
					userStats.addAll(NetworkConnectivityBase.downloadJSONString(internetCheck));
					for (int i = 0; i < userStats.size(); i++) {
						cursor.addRow(new Object[] { num++, (i+1) + ". " + userStats.get(i).getUserName(),
								Integer.toString((int) userStats.get(i).getUserScore()) });
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				
				return true;
			}
			else
				return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
	    listView.setAdapter(new SimpleCursorAdapter(context, R.drawable.ranking_twocolumn_list,
				cursor, columns, layouts));
		
		progress.dismiss();
		// A false result, from no reply or from unparsable JSON, also shows a connection-failed
		// message; the adapter is set in every case.
		if(!result)
			Toast.makeText(context, ConstBase.INTERNET_CONNECTION_FAILED,
				Toast.LENGTH_LONG).show();
	}
}
