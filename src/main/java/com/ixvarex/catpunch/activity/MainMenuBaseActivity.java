/*
 * Sets up the main menu and the shared game settings that the ranking and game-over screens read
 * back. onCreate enables messaging and the back-key and mail-register helpers. It then clears the
 * preference name, database name and server domain, and calls the subclass hook setGameSettings to
 * fill them in. setGameModes turns mode names and URL parameters into four ranking URL arrays
 * stored in GameSettingsBase. Menu buttons and the back key are passed to subclass hooks or
 * helpers.
 */
package com.ixvarex.catpunch.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ixvarex.catpunch.BaseFragmentActivity;
import com.ixvarex.catpunch.R;
import com.ixvarex.catpunch.base.GameSettingsBase;
import com.ixvarex.catpunch.screen.RankingScreen;

import jp.co.valraria.library.gcm.C2DMUtil;
import jp.co.valraria.library.mailmagazine.MailMagazinRegister;
import jp.co.valraria.library.myad.BackKeyAd;

/**
 * Base activity for the main menu.
 *
 */
abstract public class MainMenuBaseActivity extends BaseFragmentActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainmenu);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		C2DMUtil.enable(this);
		BackKeyAd.init(this);
		MailMagazinRegister.init(this);

		// These values are set to null before the hook, so setGameSettings decides every one of
		// them.
		setPrefsName(null);
		setGameDBName(null);
		setGoogleAppEngineDomain(null);
		setGameSettings();

	}

/**
 * @param modeNames for multiple game modes, if not null; otherwise a single "default" mode is used
 * @param modeURLParams mode parameter of each game mode's ranking URLs
 */
	protected void setGameModes(String[] modeNames, int[] modeURLParams) {
		// Each URL is built from the domain and database name as they are at call time, so
		// setGameModes must come after setGoogleAppEngineDomain and setGameDBName. For domain d/,
		// database x and parameter 3, the overall list URL is d/x?sort=desc&mode=3, and the today
		// URL ends in mode=3t.
		String[] modeUrls, getKeyUrls, modeUrlsToday, getKeyUrlsToday;
		// With names given, modeURLParams needs at least as many entries as modeNames. Index i of
		// every array belongs to the same mode.
		if (modeNames!=null) {
			GameSettingsBase.setGameModeNames(modeNames);

			modeUrls = new String[modeNames.length];
			getKeyUrls = new String[modeNames.length];
			modeUrlsToday = new String[modeNames.length];
			getKeyUrlsToday = new String[modeNames.length];
			for (int i=0;i<modeNames.length;i++){

				modeUrls[i]=GameSettingsBase.getGoogleAppEngineDomain()+
						GameSettingsBase.getGameDBName()+"?sort=desc&mode="+modeURLParams[i];
				getKeyUrls[i]=GameSettingsBase.getGoogleAppEngineDomain()+
						GameSettingsBase.getGameDBName()+"?getID=getkey&mode="+modeURLParams[i];
				modeUrlsToday[i]=GameSettingsBase.getGoogleAppEngineDomain()+
						GameSettingsBase.getGameDBName()+"?sort=desc&mode="+modeURLParams[i]+"t";
				getKeyUrlsToday[i]=GameSettingsBase.getGoogleAppEngineDomain()+
						GameSettingsBase.getGameDBName()+"?getID=getkey&mode="+modeURLParams[i]+"t";
			}
		} else {
			// Even with no names, modeURLParams must hold at least one entry, because its first
			// value builds the URLs of the single default mode.
			modeNames = new String[] {"default"};
			GameSettingsBase.setGameModeNames(modeNames);

			modeUrls = new String[] {GameSettingsBase.getGoogleAppEngineDomain()
					+GameSettingsBase.getGameDBName()+"?sort=desc&mode="+modeURLParams[0]};
			getKeyUrls = new String[] {GameSettingsBase.getGoogleAppEngineDomain()
					+GameSettingsBase.getGameDBName()+"?getID=getkey&mode="+modeURLParams[0]};
			modeUrlsToday = new String[] {GameSettingsBase.getGoogleAppEngineDomain()
					+GameSettingsBase.getGameDBName()+"?sort=desc&mode="+modeURLParams[0]+"t"};
			getKeyUrlsToday = new String[] {GameSettingsBase.getGoogleAppEngineDomain()
					+GameSettingsBase.getGameDBName()+"?getID=getkey&mode="+modeURLParams[0]+"t"};

		}

		GameSettingsBase.setGameModeUrls(modeUrls);
		GameSettingsBase.setGameModeUrlsToday(modeUrlsToday);
		GameSettingsBase.setGameGetKeyUrls(getKeyUrls);
		GameSettingsBase.setGameGetKeyUrlsToday(getKeyUrlsToday);
	}

	protected void setPrefsName(String shareprefs) {
		GameSettingsBase.setGamePrefsName(shareprefs);
	}

	protected void setGameDBName(String DBName) {
		GameSettingsBase.setGameDBName(DBName);
	}

	protected void setGoogleAppEngineDomain(String GAEDomain) {
		GameSettingsBase.setGoogleAppEngineDomain(GAEDomain);
	}

	abstract protected void setGameSettings();


	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.mainmenu_btn_startGame:
				onClickStartGameBtn();
				break;
			case R.id.mainmenu_btn_ranking:
				onClickRankingBtn();
				break;
			case R.id.mainmenu_btn_recommendApp:
				onClickRecommendAppBtn();
				break;
		}

	}


	protected abstract void onClickRecommendAppBtn();
	protected abstract void onClickRecommendGameBtn();
	protected abstract void onClickStartGameBtn();
	protected void onClickRankingBtn(){
		startActivity(new Intent(this, RankingScreen.class));
	}



	@Override
	public boolean onKeyDown (int keyCode, KeyEvent msg)
	{

		// Back shows the back-key ad and returns false without calling super.onKeyDown, so the
		// default handling in super does not run for this key.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
		  BackKeyAd.show(MainMenuBaseActivity.this);
		  return false;
		}
		else
			return super.onKeyDown(keyCode, msg);
	}

	protected abstract void onMenuExitCleanUpResources();



	@Override
	protected void onDestroy() {
		onMenuExitCleanUpResources();
		super.onDestroy();
	};

}
