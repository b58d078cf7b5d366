package com.welrolin.utils;

import android.content.Context;

/** The database of the word game's stages and questions: game1_levels, game1_words. */
public class DBGame extends DBHelper {

	public DBGame(Context context) {
		super(context, "game.db", "game.sql");
	}
}
