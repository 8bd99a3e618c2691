/*
 * Shows the game-over screen. On creation it resets the stored current score when the last play
 * fell on another day, then lets the subclass fill in results through gameResults. Button clicks
 * go to subclass hooks. askUserNameAndPostScore saves the player's name in the game preferences
 * before it starts the ranking upload.
 */
package com.ixvarex.catpunch.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvarex.catpunch.BaseFragmentActivity;
import com.ixvarex.catpunch.R;
import com.ixvarex.catpunch.base.ConstBase;
import com.ixvarex.catpunch.base.GameSettingsBase;
import com.ixvarex.catpunch.base.PostUserScoreToRankingBase;
import com.ixvarex.catpunch.screen.MainMenuScreen;

import java.util.Date;

public abstract class GameOverBaseActivity extends BaseFragmentActivity{
	private AlertDialog inputUserName;

	/**
	 * Suffix for the current-score preference key; it stays empty here, so the key is plain
	 * currentScore.
	 */
	private String modeName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gameover);
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

		SharedPreferences p = getSharedPreferences(GameSettingsBase.getGamePrefsName(),MODE_PRIVATE);
		Date now = new Date();
		Date lastPlay = new Date(p.getLong("lastPlayDate",0));
		// reset the current score when the last play was on another day
		if (!((lastPlay.getDate()==now.getDate())&&(lastPlay.getMonth()==now.getMonth())&&(lastPlay.getYear()==now.getYear()))){
			SharedPreferences.Editor e = p.edit();
			e.putLong("lastPlayDate",now.getTime());
			e.putFloat("currentScore"+modeName,0);
			e.commit();
		}
		gameResults();
	}

	protected abstract void gameResults();

	/**
	 * Asks for the player's name, then posts the score of the mode to today's and the all-time
	 * ranking. An empty name is refused and asked again; cancel posts nothing.
	 */
	protected void askUserNameAndPostScore(final int mode) {
		final SharedPreferences p = getSharedPreferences(GameSettingsBase.getGamePrefsName(),MODE_PRIVATE);
		final EditText name = new EditText(this);
		name.setSingleLine();
		name.setText(p.getString(ConstBase.PLAYER_NAME, ConstBase.PLAYER_NAME_DEFAULT));
		// The dialog is kept in a field so onDestroy can dismiss it; each retry replaces it with
		// the newest dialog.
		inputUserName = new AlertDialog.Builder(this)
				.setTitle(ConstBase.DIALOG_TITLE)
				.setView(name)
				.setPositiveButton(ConstBase.DIALOG_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String userName = name.getText().toString().trim();
						if (userName.length()==0){
							Toast.makeText(GameOverBaseActivity.this, ConstBase.PLS_ENTER_NAME, Toast.LENGTH_SHORT).show();
							// Opens a fresh dialog and returns, so nothing is saved or posted
							// until a non-blank name is given.
							askUserNameAndPostScore(mode);
							return;
						}
						p.edit().putString(ConstBase.PLAYER_NAME, userName).commit();
						new PostUserScoreToRankingBase(GameOverBaseActivity.this, mode, 2).execute();
					}
				})
				.setNegativeButton(ConstBase.DIALOG_CANCEL, null)
				.show();
	}

	/**
	 * Clicks on any other view id fall through and are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gameover_btn_tryAgain:
				onClickTryAgainBtn();
				break;
			case R.id.gameover_btn_share:
				onClickShareBtn();
				break;
		}
	}

	protected abstract void onClickTryAgainBtn();

	protected abstract void onClickShareBtn();

	@Override
	protected void onDestroy() {
		// The dialog is dismissed first so it is not left attached to a destroyed activity.
		if (inputUserName!=null) inputUserName.dismiss();
		onGameOverExitCleanUpResources();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainMenuScreen.class));
		finish();
	}

	protected abstract void onGameOverExitCleanUpResources();
}
