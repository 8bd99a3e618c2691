/*
 * Posts the player's score to the online ranking in the background behind a non-cancelable
 * spinner. It then shows the server reply or an error message and opens the ranking screen. The
 * type selects the target: 0 is today, 1 is all-time, and 2 posts to both in turn. Each target and
 * mode needs a server-issued user key, which is fetched once and cached in preferences. If a
 * request fails, a retry flag is stored instead.
 */
package com.ixvarex.catpunch.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvarex.catpunch.screen.RankingScreen;
import com.ixvarex.socialmedialibrary.tools.ScoreManager_IxvaRexSocialMediaLibrary;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.co.valraria.library.network.HttpClientWrapper;

public class PostUserScoreToRankingBase extends
		AsyncTask<Void, Void, String> {
	private int mode;
	private int type;
	private int location;
	private int[] modes;
	private String[] modeNames;
	private HttpClientWrapper internetCheck;
	private SharedPreferences pref;
	
	private ProgressDialog progress;
	private Context context;
	
	private ArrayList<String []> getKeyUrl;
	private String[] prefKeyText;
	private String[] postScoreOnline;
	
	public PostUserScoreToRankingBase(Context context, int mode, int type) {
		this.context = context;
		this.mode = mode;
		this.type = type;
		// location indexes getKeyUrl, prefKeyText and postScoreOnline. Type 0 or 1 is used
		// directly as that index, and doInBackground sets it itself for type 2.
		location = type;
		
		modes = GameSettingsBase.getGameModes();
		modeNames = GameSettingsBase.getGameModeNames();
		
		pref = context.getSharedPreferences(GameSettingsBase.getGamePrefsName(), Context.MODE_PRIVATE);
		
		// index 0: today's ranking, index 1: all-time ranking
		getKeyUrl = new ArrayList<String[]>();
		getKeyUrl.add(GameSettingsBase.getGameGetKeyUrlsToday());
		getKeyUrl.add(GameSettingsBase.getGameGetKeyUrls());

		prefKeyText = new String[]{ConstBase.USER_PREF_KEY_TODAY_TEXT, ConstBase.USER_PREF_KEY_TEXT};
		
		postScoreOnline = new String[]{ConstBase.POST_CURRENT_SCORE_ON_NEXT_ONLINE, ConstBase.POST_HIGHSCORE_ON_NEXT_ONLINE};
	}

	@Override
	protected void onPreExecute() {
		// The first mode's ranking URL serves only as a reachability probe: postScore treats a
		// null reply from it as being offline.
		internetCheck = new HttpClientWrapper(GameSettingsBase.getGameModeUrls()[0]);
		progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setCancelable(false);
		progress.setMessage(ConstBase.PROGRESS_LOADING);
		progress.show();
	}

	@Override
	protected String doInBackground(Void... arg0) {
		// type 2 posts to both the today and the all-time ranking
		if (type == 2) {
			location = 0;
			// The result of today's post is discarded; only the all-time result reaches
			// onPostExecute.
			postScore();
			location = 1;
		}
		return postScore();
	}

	private String postScore() {
		String userScore;
		String getKeyUri;
		String myUserKey;
		String myUri;
		String modeName = "";
		
		// The defaults are the first key URL and an empty mode name. With named modes, the mode's
		// index selects both; for example, mode 2 gives modeNames[2] and key URL index 2. If the
		// mode matches no index, the defaults stay.
		getKeyUri = getKeyUrl.get(location)[0];
		if(!modeNames[0].equalsIgnoreCase(ConstBase.GAME_MODE_NAMES_DEFAULT)){
			for (int i = 0; i < modes.length; i++) {
				if (mode == modes[i]) {
					modeName = modeNames[i];
					getKeyUri = getKeyUrl.get(location)[i];
					break;
				}
			}
		}
		// Today's ranking gets the current score and the all-time ranking gets the high score,
		// each read under the mode name.
		if(location == 0)
			userScore = ScoreManager_IxvaRexSocialMediaLibrary.getUserScore(context, modeName);
		else
			userScore = ScoreManager_IxvaRexSocialMediaLibrary.getUserHighScore(context, modeName);

		// An empty stored key means no key has been issued yet for this target and mode.
		if (pref.getString(prefKeyText[location] + modeName, "").equalsIgnoreCase("")) {
			HttpClientWrapper httpGetKey = new HttpClientWrapper(getKeyUri);
			
			// A key request without a reply counts as offline too.
			if (internetCheck.getStringByGet() != null
					&& (myUserKey = httpGetKey.getStringByGet()) != null) {
				Editor prefsEditor = pref.edit();
				prefsEditor.putString(prefKeyText[location] + modeName, myUserKey);
				prefsEditor.commit();
			}
			else{
				Editor prefsEditor = pref.edit();
				prefsEditor.putBoolean(postScoreOnline[location], true);
				prefsEditor.commit();
				
				return ConstBase.INTERNET_CONNECTION_FAILED;
			}
		} else
			myUserKey = pref.getString(prefKeyText[location] + modeName, "");

		String userName = pref.getString(ConstBase.PLAYER_NAME, "");
		try {
			userName = URLEncoder.encode(userName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Builds the submission as a single GET query carrying the key, the numeric mode, the
		// encoded name and the score.
		myUri = GameSettingsBase.getGoogleAppEngineDomain() +
				GameSettingsBase.getGameDBName() +
				"?userKey=" + myUserKey + 
				"&mode=" + mode + 
				"&userName=" + userName + 
				"&userScore=" + userScore;
		
		HttpClientWrapper httpMyScore;
		
		httpMyScore = new HttpClientWrapper(myUri);
		
		if (internetCheck.getStringByGet() != null){
			String htmlresponse = httpMyScore.getStringByGet();
			// The last ranked score is recorded once the probe succeeds, whatever the score
			// request returns.
			ScoreManager_IxvaRexSocialMediaLibrary.setLastRankedUserHighScore(context, userScore, modeName);
			return htmlresponse;
		}
		else{
			Editor prefsEditor = pref.edit();
			prefsEditor.putBoolean(postScoreOnline[location], true);
			prefsEditor.commit();
			
			return ConstBase.INTERNET_CONNECTION_FAILED;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		progress.dismiss();

		Toast.makeText(context,
				result,
				Toast.LENGTH_LONG).show();
		Intent intent1 = new Intent(context, RankingScreen.class);
		// Passes type and mode to the ranking screen so it knows which ranking was posted and for
		// which mode.
		intent1.putExtra(ConstBase.REFRESH_RANKING, type);
		intent1.putExtra(ConstBase.MODE_TEXT, mode);
		context.startActivity(intent1);
	}
}
