package com.ixvarex.socialmedialibrary.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvarex.socialmedialibrary.R;

/**
 * Scores are stored as strings under the resource key with gameMode appended. A null gameMode
 * becomes "", so null and "" share the same entries. Missing values read as "0".
 */
public class ScoreManager_IxvaRexSocialMediaLibrary {

	private static final String DEFAULT_SCORE_VALUE = "0";
	
	/**
	* Updates the score of the player
	* @param context
	* @param score
	* @param updateHighScore Should the high score be updated as well or not. If updateHighScore is true, then the value of the high score will be updated as well
	* @param gameMode Can be null to have an empty String as game mode. Defines the game mode
	* @return boolean True, if the high score was updated.
	* */
	public static boolean updateUserScore(Context context, String score, boolean updateHighScore, String gameMode){
		if (gameMode == null)
			gameMode = "";
		
		//Updates the score value
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ixvarex_social_media_library_prefs_name), Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = prefs.edit();
    	// The score is written before the high-score check, because the check reads it back from
    	// the preferences.
    	edit.putString(context.getString(R.string.ixvarex_social_media_library_user_score)+gameMode, score);
        edit.commit();
		
        //Update the high score value as well
        if (updateHighScore)
        	if (Double.parseDouble(getUserScore(context, gameMode)) > Double.parseDouble(getUserHighScore(context, gameMode))){
        		updateUserHighScore(context, score, gameMode);
        		return true;
        	}
        
        // Also reached whenever updateHighScore is false, even if the new score is higher.
        return false;
	}
	/**
	* Updates the high score of the player
	* @param context
	* @param highScore
	* @param gameMode Can be null to have an empty String as game mode. Defines the game mode
	* */
	public static void updateUserHighScore(Context context, String highScore, String gameMode){
		if (gameMode == null)
			gameMode = "";
		
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ixvarex_social_media_library_prefs_name), Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = prefs.edit();
    	edit.putString(context.getString(R.string.ixvarex_social_media_library_user_high_score)+gameMode, highScore);
        edit.commit();
	}
	/**
	* Retrieves the score of the player
	* @param context
	* @param gameMode Can be null to have an empty String as game mode. Defines the game mode
	* */
	public static String getUserScore(Context context, String gameMode){
		if (gameMode == null)
			gameMode = "";
		
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ixvarex_social_media_library_prefs_name), Context.MODE_PRIVATE);
        return prefs.getString(context.getString(R.string.ixvarex_social_media_library_user_score)+gameMode, DEFAULT_SCORE_VALUE);
	}
	/**
	* Retrieves the high score of the player
	* @param context
	* @param gameMode Can be null to have an empty String as game mode. Defines the game mode
	* */
	public static String getUserHighScore(Context context, String gameMode){
		if (gameMode == null)
			gameMode = "";
		
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ixvarex_social_media_library_prefs_name), Context.MODE_PRIVATE);
        return prefs.getString(context.getString(R.string.ixvarex_social_media_library_user_high_score)+gameMode, DEFAULT_SCORE_VALUE);
	}
	/**
	* Stores the last ranked high score of the player
	* @param context
	* @param highScore
	* @param gameMode Can be null to have an empty String as game mode. Defines the game mode
	* */
	public static void setLastRankedUserHighScore(Context context, String highScore, String gameMode){
		if (gameMode == null)
			gameMode = "";
		
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ixvarex_social_media_library_prefs_name), Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = prefs.edit();
    	// This uses its own key, separate from the high score, so updateUserHighScore never
    	// changes it.
    	edit.putString(context.getString(R.string.ixvarex_social_media_library_last_ranked_user_high_score)+gameMode, highScore);
        edit.commit();
	}
	/**
	* Retrieves the last ranked high score of the player
	* @param context
	* @param gameMode Can be null to have an empty String as game mode. Defines the game mode
	* */
	public static String getLastRankedUserHighScore(Context context, String gameMode){
		if (gameMode == null)
			gameMode = "";
		
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.ixvarex_social_media_library_prefs_name), Context.MODE_PRIVATE);
        return prefs.getString(context.getString(R.string.ixvarex_social_media_library_last_ranked_user_high_score)+gameMode, DEFAULT_SCORE_VALUE);
	}
}
