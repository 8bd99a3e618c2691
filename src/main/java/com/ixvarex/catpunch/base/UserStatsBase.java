package com.ixvarex.catpunch.base;

/**
 * One row of a ranking list: a player's name and score.
 */
public class UserStatsBase {
	private String userName;
	private double userScore;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public double getUserScore() {
		return userScore;
	}

	public void setUserScore(double userScore) {
		this.userScore = userScore;
	}
}
