/*
 * Renders ORMLite WHERE clauses from the SDK's filter classes and checks the SQL text. Setup opens
 * an unnamed, and so in-memory, SQLite database and a DAO for a small Item type. eq wraps one
 * column equality in a filter, and sql lets a filter fill a query builder's where before asking
 * for the statement string. Nothing is written or read; only statements are rendered.
 */
package com.belmevia.sdk.pub.gui.core.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belmevia.sdk.pub.db.data.SCBaseData;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The list screens combine their filters into one WHERE clause: AND and OR filters join their
 * children, and a filter with no children is not applied.
 */
@RunWith(RobolectricTestRunner.class)
public class SCListFilterTest {
	/**
	 * Holds just the key and the two int columns the filters compare.
	 */
	@DatabaseTable(tableName = "item")
	public static class Item extends SCBaseData<String> {
		@DatabaseField(id = true, columnName = "_id") String id;
		@DatabaseField(columnName = "usertype") int usertype;
		@DatabaseField(columnName = "status") int status;

		@Override
		public String getId() {
			return id;
		}
	}

	private Dao<Item, String> _dao;

	@Before
	public void setUp() throws Exception {
		// A null name gives an in-memory database; onCreate makes no table, since the statements
		// are never run.
		SQLiteOpenHelper helper = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
		};
		_dao = DaoManager.createDao(new AndroidConnectionSource(helper), Item.class);
	}

	/**
	 * An anonymous SCBaseFilter whose filter adds col = value to the given where and returns it.
	 */
	private static IBaseFilter<Item, String> eq(final String col, final int value) {
		return new SCBaseFilter<Item, String>() {
			@Override
			public Where<Item, String> filter(Dao<Item, String> dao, Where<Item, String> where) throws java.sql.SQLException {
				return where.eq(col, value);
			}
		};
	}

	/**
	 * The filter gets the builder's where, its result is set back as the builder's where, and the
	 * statement is then rendered as text.
	 */
	private String sql(IBaseFilter<Item, String> filter) throws Exception {
		QueryBuilder<Item, String> qb = _dao.queryBuilder();
		qb.setWhere(filter.filter(_dao, qb.where()));
		return qb.prepareStatementString();
	}

	@Test
	public void andFilterJoinsItsChildren() throws Exception {
		String two = sql(new SCAndFilter<Item, String>().add(eq("usertype", 0)).add(eq("status", 1)));
		// The whole SQL is the failure message; column names come quoted in backticks.
		assertTrue(two, two.contains("`usertype` = 0 AND `status` = 1"));
		// A third child extends the same chain, in the order the children were added.
		String three = sql(new SCAndFilter<Item, String>().add(eq("usertype", 0)).add(eq("status", 1)).add(eq("status", 2)));
		assertTrue(three, three.contains("`usertype` = 0 AND `status` = 1 AND `status` = 2"));
	}

	@Test
	public void orFilterJoinsItsChildren() throws Exception {
		String sql = sql(new SCOrFilter<Item, String>().add(eq("status", 1)).add(eq("status", 2)));
		assertTrue(sql, sql.contains("`status` = 1 OR `status` = 2"));
	}

	@Test
	public void userTypeFilterMatchesTheEventsUserType() throws Exception {
		Dao<SCBoardEventData, String> dao = DaoManager.createDao(_dao.getConnectionSource(), SCBoardEventData.class);
		QueryBuilder<SCBoardEventData, String> qb = dao.queryBuilder();
		// The SDK's factory filter for board events, here with user type 2.
		qb.setWhere(SCBoardFilterFactory.createUserTypeFilter(2).filter(dao, qb.where()));
		String sql = qb.prepareStatementString();
		assertTrue(sql, sql.contains("`usertype` = 2"));
	}

	@Test
	public void emptyFilterIsNotApplied() throws Exception {
		SCAndFilter<Item, String> empty = new SCAndFilter<Item, String>();
		assertFalse(empty.isValid());
		// add returns the filter itself, which becomes valid with one child.
		assertTrue(empty.add(eq("status", 1)).isValid());
		// Given a null where, the empty filter returns null, so it does not touch the where at
		// all.
		assertEquals(null, new SCAndFilter<Item, String>().filter(_dao, null));
	}
}
