/*
 * Keeps one integer coin balance in the app's private SharedPreferences, with the file name and
 * key taken from string resources. getTotalCoins reads it, while addCoins and buyItem both go
 * through changeUserCoin, which reads, applies a signed change and writes back. Until the first
 * write, reads fall back to the caller's initialCoinValue, so callers should pass the same
 * starting value each time.
 */
package com.ixvarex.socialmedialibrary.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvarex.socialmedialibrary.R;

public class CoinManager_IxvaRexSocialMediaLibrary {

	/**
	* @param context
	* @param initialCoinValue
	* 
	* @return returns user coin value
	* */
	public static int getTotalCoins(Context context, int initialCoinValue) {
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ixvarex_social_media_library_prefs_name), Context.MODE_PRIVATE);
		
        // The fallback is only returned, not stored, so nothing is saved until a change is made.
        return prefs.getInt(context.getString(R.string.ixvarex_social_media_library_user_coins), initialCoinValue);
	}
	/**
	* @param context
	* @param coinAmount
	* @param initialCoinValue
	* */
	public static void addCoins(Context context, int coinAmount, int initialCoinValue){
		// Example: with 50 stored, addCoins(ctx, 20, 0) stores 70.
		changeUserCoin(context, coinAmount, initialCoinValue, true);
	}
	/**
	* @param context
	* @param coinAmount
	* @param initialCoinValue
	* */
	public static void buyItem(Context context, int coinAmount, int initialCoinValue){
		// Passing false makes changeUserCoin subtract: with 70 stored, buyItem(ctx, 30, 0) stores
		// 40.
		changeUserCoin(context, coinAmount, initialCoinValue, false);
	}
	/**
	* @param context
	* @param changeValue
	* @param initialCoinValue
	* @param increase
	* */
	private static void changeUserCoin(Context context, int changeValue, int initialCoinValue, boolean increase){
		if (!increase)
			changeValue = changeValue * -1;
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ixvarex_social_media_library_prefs_name), Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = prefs.edit();
        
    	// With nothing stored, the change applies to initialCoinValue, so initial 100 plus buyItem
    	// of 30 saves 70. The sum is plain int arithmetic and wraps past Integer.MAX_VALUE.
    	int coins = prefs.getInt(context.getString(R.string.ixvarex_social_media_library_user_coins), initialCoinValue) + changeValue;
    	
        edit.putInt(context.getString(R.string.ixvarex_social_media_library_user_coins), coins);
        // commit writes synchronously on the calling thread.
        edit.commit();
	};
}
