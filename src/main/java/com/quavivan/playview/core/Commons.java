/*
 * Refreshes the local categories table from the server. Api.getCategories supplies a JSON array
 * that Gson parses into Category objects. The existing rows are deleted, then each category is
 * inserted through one prepared statement inside a database transaction. Every failure is printed
 * and swallowed, so callers get no signal.
 */
package com.quavivan.playview.core;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.quavivan.playview.model.Category;
import com.quavivan.playview.util.Utilities;

import java.io.InputStreamReader;
import java.io.Reader;

public class Commons {

	public static void writeCategories(Context mContext, String lang) {
		try {
			Database db = Database.getInstance(mContext);
			Gson gson = new Gson();
			Utilities.log("RUN");
			Reader reader = new InputStreamReader(Api.getCategories(mContext, lang));
			JsonReader jsonReader = new JsonReader(reader);
			Category[] categories = gson.fromJson(jsonReader, Category[].class);
			try {
				Utilities.log("Cat " + categories[0].name);
				// Existing rows are cleared before the transaction opens. INSERT OR IGNORE then
				// skips any new row that breaks a table constraint instead of failing the batch.
				db.execSQL("DELETE FROM categories");
				String query = "INSERT OR IGNORE INTO categories (id,name,lang) VALUES (?,?,?)";
				SQLiteStatement stmt = db.startTransaction(query);
				for (Category cat : categories) {
					Utilities.log("category " + cat.name);
					stmt.bindString(1, cat.id);
					stmt.bindString(2, cat.name);
					stmt.bindString(3, cat.lang);
					stmt.execute();
				}
				stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Ends the transaction whether or not the inserts succeeded.
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
