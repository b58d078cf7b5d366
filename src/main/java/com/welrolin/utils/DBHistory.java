package com.welrolin.utils;

import android.content.Context;

/** The database of the looked-up words and the favorites: words_recent(word), words_saved(word). */
public class DBHistory extends DBHelper {

	public DBHistory(Context context) {
		super(context, "history.db", "history.sql");
	}
}
