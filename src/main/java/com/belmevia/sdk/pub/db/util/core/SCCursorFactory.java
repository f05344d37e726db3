/*
 * Cursor factory for SQLite that hands out SQLiteCursor subclasses logging their lifecycle under
 * the ormlite tag. newCursor builds each cursor and logs it with the current stack, and each
 * cursor logs again with a stack on close and deactivate before doing the normal work.
 */
package com.belmevia.sdk.pub.db.util.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.StackTraceUtil;

public class SCCursorFactory implements SQLiteDatabase.CursorFactory {

	public static class SCCursor extends SQLiteCursor{
		
		/**
		 * Kept only so close can log which query the cursor came from.
		 */
		private SQLiteQuery _query = null;
		public SCCursor(SQLiteCursorDriver driver, String editTable,
				SQLiteQuery query) {
			super(driver, editTable, query);
			_query = query;
		}
		
		@Override
		public void close() {
			Ln.d("ormlite", "SCCursorFactory.close() - this: %s, query: %s", this, _query);
			// Newlines in the stack trace become "; " so the whole trace fits on one log line.
			Ln.d("ormlite", "SCCursorFactory.close() - tstack:\n%s", StackTraceUtil.currentStackTrace().replaceAll("\n", "; "));
			super.close();
		}
		
		
		@Override
		public void deactivate() {
			Ln.d("ormlite", "SCCursorFactory.deactivate() - stack:\n%s", StackTraceUtil.currentStackTrace().replaceAll("\n", "; "));
			super.deactivate();
		}

		public SCCursor(SQLiteDatabase db, SQLiteCursorDriver driver,
				String editTable, SQLiteQuery query) {
			super(db, driver, editTable, query);
			_query = query;
		}
		
	}
	
	public SCCursorFactory() {
	
	}

	@Override
	public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver,
			String editTable, SQLiteQuery query) {
		// Uses the constructor that also takes the database.
		SCCursor result = new SCCursor(db, driver, editTable, query);
		Ln.d("ormlite", "SCCursorFactory.close() - cursor: %s, query: %s", result, query);
		Ln.d("ormlite", "SCCursorFactory.newCursor() - stack:\n%s", StackTraceUtil.currentStackTrace().replaceAll("\n", "; "));
		return result;
	}

}
