/*
 * Holds shared string constants: a preferences name, server base address and database name.
 */
package com.ixvarex.catpunch.game;

public class MyConst {
	public static final String MY_PREFS_NAME = "myAppPrefs";

	public static final String MY_DOMAIN = "http://catpunch-server.example/";
	
	public static final String GAME_DB_NAME = "IxvaRexBaseGameSystemRankDB";
}
