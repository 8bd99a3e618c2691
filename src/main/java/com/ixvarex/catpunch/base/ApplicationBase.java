/*
 * Abstract application that holds two shared lists of ranking lists, all-time and today, both
 * created empty for screens to fill.
 */
package com.ixvarex.catpunch.base;

import android.app.Application;

import java.util.ArrayList;

public abstract class ApplicationBase extends Application {
	public ArrayList<ArrayList<UserStatsBase>> userStats;
	public ArrayList<ArrayList<UserStatsBase>> userStatsToday;
	
	public ApplicationBase(){
		userStats = new ArrayList<ArrayList<UserStatsBase>>();
		userStatsToday = new ArrayList<ArrayList<UserStatsBase>>();
	}
}
