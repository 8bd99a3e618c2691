/*
 * Shows the finished round's score and high score, both read back as strings from ScoreManager and
 * drawn with GameScreen's digit helpers, plus the new-record image driven by GameScreen's static
 * newRecord flag. A positive score leads to the name prompt for posting under the first game mode;
 * the buttons start a fresh round or post the score to Twitter.
 */
package com.ixvarex.catpunch.screen;

import android.content.Intent;
import android.view.View;

import com.ixvarex.catpunch.R;
import com.ixvarex.catpunch.activity.GameOverBaseActivity;
import com.ixvarex.catpunch.base.GameSettingsBase;
import com.ixvarex.socialmedialibrary.tools.ScoreManager_IxvaRexSocialMediaLibrary;
import com.ixvarex.socialmedialibrary.twitter.Twitter_IxvaRexSocialMediaLibrary;

/**
 * The results of the last round.
 */
public class GameOverScreen extends GameOverBaseActivity {

	@Override
	protected void gameResults() {
		// Integer.parseInt needs a plain integer string, which GameScreen writes with
		// Integer.toString.
		int score = Integer.parseInt(ScoreManager_IxvaRexSocialMediaLibrary.getUserScore(this, null));
		GameScreen.showNumber(this, GameScreen.scoreViews(this), GameScreen.SCORE_DIGITS, score);
		GameScreen.showNumber(this, GameScreen.highScoreViews(this), GameScreen.HIGHSCORE_DIGITS,
				Integer.parseInt(ScoreManager_IxvaRexSocialMediaLibrary.getUserHighScore(this, null)));
		findViewById(R.id.iv_new_record).setVisibility(GameScreen.newRecord ? View.VISIBLE : View.GONE);
		if (score > 0) askUserNameAndPostScore(GameSettingsBase.getGameModes()[0]);
	}

	@Override
	protected void onClickTryAgainBtn() {
		startActivity(new Intent(this, GameScreen.class));
		finish();
	}

	@Override
	protected void onClickShareBtn() {
		Twitter_IxvaRexSocialMediaLibrary.postStatusUpdate(this, "I scored "
				+ ScoreManager_IxvaRexSocialMediaLibrary.getUserScore(this, null) + " in " + getString(R.string.app_name) + "!");
	}

	@Override
	protected void onGameOverExitCleanUpResources() {
		// gameResults holds nothing beyond the views.
	}
}
