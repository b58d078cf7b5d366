package com.welrolin.utils;

import android.content.Context;

/** The database of the word list that the Dictionary page suggests from: wordlist(word). */
public class DBWordList extends DBHelper {

	public DBWordList(Context context) {
		super(context, "wordlist.db", "wordlist.sql");
	}
}
