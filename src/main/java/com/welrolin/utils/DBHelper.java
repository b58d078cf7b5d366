package com.welrolin.utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A database that is built, the first time, by running its SQL script from the assets
 * (statements end with ";" at the end of a line).
 */
public class DBHelper extends SQLiteOpenHelper {

	public SQLiteDatabase DB;

	private final Context context;
	private final String scriptName;
	private String script;

	public DBHelper(Context context, String name, String scriptName) {
		super(context, name, null, 1);
		this.context = context;
		this.scriptName = scriptName;
	}

	/** Builds the database from its script unless it exists already. */
	public void createDataBase() throws IOException {
		if (context.getDatabasePath(getDatabaseName()).exists())
			return;
		InputStream in = context.getAssets().open(scriptName);
		try {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				text.write(buffer, 0, n);
			script = text.toString("UTF-8");
		} finally {
			in.close();
		}
		getWritableDatabase().close();
	}

	public void openDataBase() throws SQLException {
		DB = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String statement : script.split(";\\s*\n"))
			if (statement.trim().length() > 0)
				db.execSQL(statement);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
