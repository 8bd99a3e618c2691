/*
 * Keeps the screen fully awake while a game activity is in the foreground, and passes lifecycle
 * events to subclass hooks. The wake lock is created in onCreate, acquired in onResume and
 * released in onPause, so each acquire is paired with a release.
 */
package com.ixvarex.catpunch.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;

import com.ixvarex.catpunch.BaseFragmentActivity;
import com.ixvarex.catpunch.R;
import com.ixvarex.catpunch.screen.MainMenuScreen;

abstract public class GameBaseActivity extends BaseFragmentActivity{
	private boolean endGameOnPause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		PowerManager powerMgr = (PowerManager)getSystemService(POWER_SERVICE);
		// The lock is created before onGameStart, so the hook runs with the lock already existing.
		wakeLock = powerMgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, "IxvaRexGame");
		onGameStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
	}

	@Override
	protected void onPause() {
		wakeLock.release();
		// When this is set, leaving the screen ends the game instead of keeping it paused.
		if (endGameOnPause) finish();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		onGameExitCleanUpResources();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		startActivity(new Intent(this, MainMenuScreen.class));
	}

	protected abstract void onGameOver(int score);

	protected abstract void onGameStart();

	protected abstract void onGameExitCleanUpResources();

	protected void setEndGameOnPause(boolean endOnPause){
		endGameOnPause = endOnPause;
	}

	PowerManager.WakeLock wakeLock;
}
