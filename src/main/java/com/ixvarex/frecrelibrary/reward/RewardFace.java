package com.ixvarex.frecrelibrary.reward;

import android.app.Activity;

/**
 * RewardFace:
 * Face Class of reward function.
 */
public interface RewardFace {
	public void init(Activity ac, String userId);
	public void open();
}
