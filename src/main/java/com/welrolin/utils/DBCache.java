package com.welrolin.utils;

import android.content.Context;

/** The database of the offline page cache: cache(param, content, create_date). */
public class DBCache extends DBHelper {

	public DBCache(Context context) {
		super(context, "cache.db", "cache.sql");
	}
}
