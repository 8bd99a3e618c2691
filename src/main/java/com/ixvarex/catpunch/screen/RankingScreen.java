package com.ixvarex.catpunch.screen;

import com.ixvarex.catpunch.activity.RankingBaseActivity;

/**
 * The ranking list of the one default mode.
 */
public class RankingScreen extends RankingBaseActivity {

	@Override
	protected void setupRanking() {
	}

	@Override
	protected void onRankingExitCleanUpResources() {
	}
}
