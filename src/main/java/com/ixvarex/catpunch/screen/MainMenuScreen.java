package com.ixvarex.catpunch.screen;

import android.content.Intent;

import com.ixvarex.catpunch.activity.MainMenuBaseActivity;
import com.ixvarex.catpunch.game.MyConst;
import com.ixvarex.frecrelibrary.ixvarexInfo.IxvaRexInfoFace;
import com.ixvarex.frecrelibrary.myreward.MyRewardFace;

/**
 * The launcher: the main menu.
 */
public class MainMenuScreen extends MainMenuBaseActivity {

	@Override
	protected void setGameSettings() {
		setPrefsName(MyConst.MY_PREFS_NAME);
		setGameDBName(MyConst.GAME_DB_NAME);
		setGoogleAppEngineDomain(MyConst.MY_DOMAIN);
		// One default mode whose URL parameter equals its index, which the score post sends.
		setGameModes(null, new int[]{0});
	}

	@Override
	protected void onClickStartGameBtn() {
		startActivity(new Intent(this, GameScreen.class));
		// The game and game-over screens start a new menu on back.
		finish();
	}

	@Override
	protected void onClickRecommendAppBtn() {
		// The wall's rewards and purchases go to frecrelibrary's account, made or loaded first.
		IxvaRexInfoFace.init(this, new Runnable() {
			@Override
			public void run() {
				MyRewardFace.openWall(MainMenuScreen.this);
			}
		});
	}

	@Override
	protected void onClickRecommendGameBtn() {
	}

	@Override
	protected void onMenuExitCleanUpResources() {
	}
}
