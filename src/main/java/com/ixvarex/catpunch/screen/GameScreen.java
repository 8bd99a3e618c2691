/*
 * Keeps one round's score, lives and sounds around the GameRenderer view. The renderer calls
 * updateScore, updateLife and playSound; after each score change this activity saves the score
 * into ScoreManager and draws it as digit images, and each life change updates the life icons.
 * When the last life goes, onGameOver saves the score, stores whether it was a record in the
 * static newRecord flag that GameOverScreen reads, and asks the renderer for its last frame. Once
 * gameOver is set, score and life changes are ignored. Sounds load once in onGameStart and are
 * released on exit.
 */
package com.ixvarex.catpunch.screen;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;

import com.ixvarex.catpunch.R;
import com.ixvarex.catpunch.activity.GameBaseActivity;
import com.ixvarex.catpunch.game.GameRenderer;
import com.ixvarex.socialmedialibrary.tools.Media_IxvaRexSocialMediaLibrary;
import com.ixvarex.socialmedialibrary.tools.ScoreManager_IxvaRexSocialMediaLibrary;

import java.io.IOException;

/**
 * A round: the renderer plays, this screen keeps the score and the lives.
 */
public class GameScreen extends GameBaseActivity {

	/**
	 * Order matches SOUND_FILES because playSound indexes by ordinal: PUNCH plays punch.wav, MISS
	 * miss.wav, SPECIAL special.wav.
	 */
	public static enum SoundType { PUNCH, MISS, SPECIAL }

	/**
	 * Entry i is the image for digit i, 0 to 9.
	 */
	static final int[] SCORE_DIGITS = { R.drawable.score_0, R.drawable.score_1, R.drawable.score_2,
			R.drawable.score_3, R.drawable.score_4, R.drawable.score_5, R.drawable.score_6,
			R.drawable.score_7, R.drawable.score_8, R.drawable.score_9 };
	static final int[] HIGHSCORE_DIGITS = { R.drawable.highscore_0, R.drawable.highscore_1,
			R.drawable.highscore_2, R.drawable.highscore_3, R.drawable.highscore_4,
			R.drawable.highscore_5, R.drawable.highscore_6, R.drawable.highscore_7,
			R.drawable.highscore_8, R.drawable.highscore_9 };
	private static final String[] SOUND_FILES = { "punch.wav", "miss.wav", "special.wav" };
	private static final int MAX_LIFE = 3;

	/** Whether the last round set a new high score; the game-over screen gets no extras. */
	static boolean newRecord;

	private GameRenderer renderer;
	private ImageView[] ivScore;
	private ImageView[] ivLife;
	private int score;
	private int life;
	private boolean gameOver;
	private SoundPool soundPool;
	/**
	 * An entry stays 0 for a file whose load threw.
	 */
	private int[] soundIds = new int[SOUND_FILES.length];

	@Override
	protected void onGameStart() {
		renderer = (GameRenderer) findViewById(R.id.gameRenderer);
		ivScore = scoreViews(this);
		ivLife = new ImageView[] { (ImageView) findViewById(R.id.iv_life01),
				(ImageView) findViewById(R.id.iv_life02), (ImageView) findViewById(R.id.iv_life03) };
		score = 0;
		life = MAX_LIFE;
		// The renderer's miss penalty reads the running score back as an int.
		ScoreManager_IxvaRexSocialMediaLibrary.updateUserScore(this, "0", false, null);
		showNumber(this, ivScore, SCORE_DIGITS, score);
		showNumber(this, highScoreViews(this), HIGHSCORE_DIGITS, Integer.parseInt(
				ScoreManager_IxvaRexSocialMediaLibrary.getUserHighScore(this, null)));

		// Three streams at most, one per sound file.
		soundPool = new SoundPool(SOUND_FILES.length, AudioManager.STREAM_MUSIC, 0);
		for (int i = 0; i < SOUND_FILES.length; i++) {
			try {
				soundIds[i] = soundPool.load(getAssets().openFd(SOUND_FILES[i]), 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		renderer.resume();
	}

	@Override
	protected void onPause() {
		renderer.pause();
		super.onPause();
	}

	public void updateScore(int delta) {
		if (gameOver) return;
		score += delta;
		// Delta may be negative: 120 plus -20 saves the string "100".
		ScoreManager_IxvaRexSocialMediaLibrary.updateUserScore(this, Integer.toString(score), false, null);
		showNumber(this, ivScore, SCORE_DIGITS, score);
	}

	/**
	 * @param lose true loses a life; false gives one back, up to three.
	 */
	public void updateLife(boolean lose) {
		if (gameOver) return;
		// A gain at MAX_LIFE is dropped: with 3 lives a gain leaves 3.
		if (lose) life--;
		else if (life < MAX_LIFE) life++;
		for (int i = 0; i < ivLife.length; i++) {
			// Icon i shows while i < life: with 2 lives the first two show and the third turns
			// invisible but keeps its space.
			ivLife[i].setVisibility(i < life ? View.VISIBLE : View.INVISIBLE);
		}
		if (life <= 0) {
			// Set before onGameOver so calls arriving during the renderer's last frame are
			// ignored.
			gameOver = true;
			onGameOver(score);
		}
	}

	public void playSound(SoundType soundType) {
		soundPool.play(soundIds[soundType.ordinal()], 1, 1, 0, 0, 1);
	}

	@Override
	protected void onGameOver(int score) {
		// The returned boolean becomes newRecord, which GameOverScreen uses to show or hide
		// iv_new_record.
		newRecord = ScoreManager_IxvaRexSocialMediaLibrary.updateUserScore(this,
				Integer.toString(score), true, null);
		// The renderer draws one more frame, then opens the game-over screen.
		renderer.setLastUpdate(true);
	}

	@Override
	protected void onGameExitCleanUpResources() {
		soundPool.release();
	}

	/**
	 * Five digit places in id order 01 to 05; GameOverScreen calls this on its own layout, which
	 * uses the same ids.
	 */
	static ImageView[] scoreViews(Activity activity) {
		return new ImageView[] { (ImageView) activity.findViewById(R.id.iv_score01),
				(ImageView) activity.findViewById(R.id.iv_score02),
				(ImageView) activity.findViewById(R.id.iv_score03),
				(ImageView) activity.findViewById(R.id.iv_score04),
				(ImageView) activity.findViewById(R.id.iv_score05) };
	}

	static ImageView[] highScoreViews(Activity activity) {
		return new ImageView[] { (ImageView) activity.findViewById(R.id.iv_highscore01),
				(ImageView) activity.findViewById(R.id.iv_highscore02),
				(ImageView) activity.findViewById(R.id.iv_highscore03),
				(ImageView) activity.findViewById(R.id.iv_highscore04),
				(ImageView) activity.findViewById(R.id.iv_highscore05) };
	}

	/**
	 * numbersToBitmap leaves the places it no longer needs, so they are hidden first.
	 */
	static void showNumber(Activity activity, ImageView[] views, int[] digits, int number) {
		for (ImageView view : views) {
			view.setVisibility(View.GONE);
		}
		Media_IxvaRexSocialMediaLibrary.numbersToBitmap(activity, views, digits, number);
	}
}
