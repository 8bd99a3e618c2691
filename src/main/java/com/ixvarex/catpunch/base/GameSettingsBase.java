/*
 * Static game configuration for the whole process, written through the setters and read by the
 * ranking tasks: preference file name, mode names, per-mode ranking and key URLs for all-time and
 * today, and the two parts of the server address. No field is initialized here, so each getter
 * returns null until its setter has run. setGameModeNames must run before getGameModes, which
 * reads that array's length.
 */
package com.ixvarex.catpunch.base;

public class GameSettingsBase {
	private static String gamePrefsName;
	private static String[] gameModeNames;
	private static String[] gameModeUrls;
	private static String[] gameModeUrlsToday;
	private static String[] gameGetKeyUrls;
	private static String[] gameGetKeyUrlsToday;
	private static String gameDBName;
	private static String googleAppEngineDomain;

	public static String getGamePrefsName() {
		return gamePrefsName;
	}

	public static void setGamePrefsName(String prefsName) {
		gamePrefsName = prefsName;
	}

	/**
	 * Builds the indices 0 to n-1, one per mode name; for example, three names give {0, 1, 2}. A
	 * mode number is therefore the position of its name and its key URL in the parallel arrays.
	 */
	public static int[] getGameModes() {
		int[] gameModes = new int[gameModeNames.length];
		for (int i = 0; i < gameModeNames.length; i++)
			gameModes[i] = i;

		return gameModes;
	}

	public static String[] getGameModeNames() {
		return gameModeNames;
	}

	/**
	 * Arrays are stored by reference, so later changes the caller makes to them are seen here too.
	 */
	public static void setGameModeNames(String[] gameModes) {
		gameModeNames = gameModes;
	}

	public static String[] getGameModeUrls() {
		return gameModeUrls;
	}

	public static void setGameModeUrls(String[] gameModeUrls) {
		GameSettingsBase.gameModeUrls = gameModeUrls;
	}

	public static String[] getGameGetKeyUrls() {
		return gameGetKeyUrls;
	}

	public static void setGameGetKeyUrls(String[] gameGetKeyUrls) {
		GameSettingsBase.gameGetKeyUrls = gameGetKeyUrls;
	}

	public static String getGameDBName() {
		return gameDBName;
	}

	public static void setGameDBName(String gameDBName) {
		GameSettingsBase.gameDBName = gameDBName;
	}

	public static String getGoogleAppEngineDomain() {
		return googleAppEngineDomain;
	}

	public static void setGoogleAppEngineDomain(String googleAppEngineDomain) {
		GameSettingsBase.googleAppEngineDomain = googleAppEngineDomain;
	}

	public static String[] getGameModeUrlsToday() {
		return gameModeUrlsToday;
	}

	public static void setGameModeUrlsToday(String[] gameModeUrlsToday) {
		GameSettingsBase.gameModeUrlsToday = gameModeUrlsToday;
	}

	public static String[] getGameGetKeyUrlsToday() {
		return gameGetKeyUrlsToday;
	}

	public static void setGameGetKeyUrlsToday(String[] gameGetKeyUrlsToday) {
		GameSettingsBase.gameGetKeyUrlsToday = gameGetKeyUrlsToday;
	}
}
