/*
 * Runs an ORMLite query on a background thread and hands the raw Android cursor behind the result
 * iterator to the androidx loader framework. The query is rebuilt on every load from the
 * projection, the optional filter, the limit, the orderings and the group-by columns, so setters
 * only take effect on the next load. In reverse mode it first counts the filtered rows, so the
 * limit window covers the last rows rather than the first. Each load parks the previous iterator
 * in _oldIterator, because the cursor still held by the client reads from it. That iterator is
 * closed once a new cursor is delivered, or restored if the load is cancelled. Reset closes the
 * cursor and both iterators.
 */
package com.belmevia.sdk.pub.gui.core.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.ArrayUtil;
import com.belmevia.sdk.pub.db.data.SCBaseData;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SCDaoLoader<D extends Dao<T, ID>, T extends SCBaseData<ID>, ID> extends AsyncTaskLoader<Cursor> {

	//
	// Interface
	//

	@Override
	public boolean cancelLoad() {
		Ln.d("fc_loader", "SCDaoLoader.cancelLoad() - this: %s", this);
		return super.cancelLoad();
	}

	@Override
	public void forceLoad() {
		Ln.d("fc_loader", "SCDaoLoader.forceLoad() - this: %s", this);
		super.forceLoad();
	}

	public long getCachedCount() {
		return _cachedCount;
	}

	protected String getColumns() {
		// Joins the projection and the extra projection with commas. The queries themselves select
		// only the columns from getColumnsList, which uses _projection alone.
		return ArrayUtil.join(_projection, ",", _rawExtraProjection);
	}

	protected ArrayList<String> getColumnsList() {
		return ArrayUtil.toList( _projection);
	}

	public D getDao() {
		// The DAO is looked up by entity class on each call, and the result can be null. The cast
		// to D is unchecked.
		return (D) DatabaseHelper.getDefaultDao(_daoCls);
	}

	public IBaseFilter<T, ID> getFilter() {
		return _filter;
	}

	public List<String> getGroupBy() {
		return _groupBy;
	}

	public CloseableIterator<T> getIterator() {
		return _iterator;
	}

	public Long getLimit() {
		return _limit;
	}

	public String[] getProjection() {
		return _projection;
	}

	public boolean isReverse() {
		return _reverse;
	}

	@Override
	public void onCanceled(Cursor cursor) {
		Ln.d("fc_loader", "SCDaoLoader.onCanceled() - this: %s, cursor: %s", this, cursor);
		// A cursor from a cancelled load is never delivered, so it is closed here.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// The cancelled iterator is dropped and the one behind the cached cursor is kept.
		if (_oldIterator != null) {
			// The two iterators may be the same object, and that object must stay open for the
			// cached cursor.
			if (_iterator != null && _iterator != _oldIterator) {
				_iterator.closeQuietly();
			}
			_iterator = _oldIterator;
			_oldIterator = null;
		}
	}

	@Override
	protected void onAbandon() {
		Ln.d("fc_loader", "SCDaoLoader.onAbandon() - this: %s", this);
		super.onAbandon();
	}

	protected QueryBuilder<T, ID> onCreateNormalQuery() {
		final D dao = getDao();
		// A null builder makes loadInBackground return a null cursor.
		if (dao == null) {
			return null;
		}
		QueryBuilder<T, ID> qb = dao.queryBuilder();
		qb = qb.selectColumns(getColumnsList());
		filter(qb);
		qb = qb.limit(_limit);
		qb = addOrderBy(qb);
		qb = groupBy(qb);
		return qb;
	}

	protected QueryBuilder<T, ID> onCreateQueryBuilder() {
		return _reverse ? onCreateReverseQuery() : onCreateNormalQuery();
	}

	protected QueryBuilder<T, ID> onCreateReverseQuery() {
		try {
			QueryBuilder<T, ID> qb = getDao().queryBuilder();
			qb = qb.selectColumns(getColumnsList());
			filter(qb);
			// Example: with 120 matching rows and a limit of 50, from is 70, so rows 70 to 119 are
			// returned. With only 30 rows, from is 0 and all 30 are returned. The count is also
			// kept for getCachedCount.
			_cachedCount = getCount();
			final long from;
			if (_limit == null) {
				from = 0;
			} else if (_cachedCount < _limit) {
				from = 0;
			} else {
				from = _cachedCount - _limit;
			}

			qb = qb.limit(_limit);
			// Without a limit there is no window, so no offset is set and all rows are returned.
			if (_limit != null)
				qb = qb.offset(from);
			qb = addOrderBy(qb);
			qb = groupBy(qb);
			return qb;

		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Query could not be created!");
		}
	}

	@Override
	protected void onReset() {
		Ln.d("fc_loader", "SCDaoLoader.onReset() - this: %s, _cursor: %s", this, _cursor);
		super.onReset();
		// Any running load is cancelled before the cursor and iterators it may depend on are
		// closed.
		onStopLoading();

		if (_cursor != null && !_cursor.isClosed()) {
			_cursor.close();
		}
		_cursor = null;
		if (_iterator != null) {
			_iterator.closeQuietly();
			_iterator = null;
		}
		if (_oldIterator != null) {
			_oldIterator.closeQuietly();
			_oldIterator = null;
		}
	}

	@Override
	protected void onStartLoading() {
		Ln.d("fc_loader", "SCDaoLoader.onStartLoading() - this: %s, _cursor: %s", this, _cursor);

		// A cached open cursor is delivered at once. A content change flagged while stopped, such
		// as the one set in the constructor, still triggers a fresh load.
		if (_cursor != null && !_cursor.isClosed()) {
			deliverResult(_cursor);
			if (takeContentChanged()) {
				forceLoad();
			}
		} else {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		Ln.d("fc_loader", "SCDaoLoader.onStopLoading() - this: %s", this);
		cancelLoad();
	}

	void registerContentObserver(Cursor c, ContentObserver o){
		// The loader's own force-load observer is registered, so a change notification on the
		// cursor reloads this loader.
		c.registerContentObserver(_observer);
	}

	public void setFilter(IBaseFilter<T, ID> _filter) {
		this._filter = _filter;
	}

	public void setGroupBy(String... groupBy) {
		// Passing null or no arguments leaves grouping cleared.
		_groupBy.clear();
		if (groupBy == null)
			return;
		final List<String> groups = Arrays.asList(groupBy);
		_groupBy.addAll(groups);
	}

	public void setLimit(Long _limit) {
		this._limit = _limit;
	}

	public void addOrderBy(String column, boolean ascending) {
		// Orders accumulate in call order, and the first one added takes the highest sort
		// priority. setOrders replaces the whole list.
		_orders.add(new Order(column, ascending));
	}

	public void setOrders(List<Order> orders) {
		_orders.clear();
		_orders.addAll(orders);
	}

	public void setReverse(boolean r) {
		_reverse = r;
	}

	//
	// Constructor
	//

	public SCDaoLoader(Context context, Class<T> daoCls, String[] projection, String... extraProjection) {
		super(context);
		_daoCls = daoCls;
		_projection = projection;
		_rawExtraProjection = extraProjection;
		// Marks the content as changed, so the first start forces a load.
		onContentChanged();
		Ln.d("fc_tmp", "SCDaoLoader.SCDaoLoader() - projection: %s, extraProjection: %s", Arrays.toString(projection),
				Arrays.toString(extraProjection));
	}

	@Override
	public void deliverResult(Cursor c) {
		Ln.d("fc_loader", "SCDaoLoader.deliverResult() - this: %s, cursor: %s", this, c);
		final Cursor oldCursor = _cursor;
		_cursor = c;
		// The cursor is cached even when it is not passed on, so onStartLoading can deliver it
		// later.
		if (!isReset() && isStarted()) {
			super.deliverResult(c);
		}
		// The previous cursor is closed only after the new one has been handed over, and never
		// when the same cursor is delivered again.
		if (oldCursor != null && oldCursor != c && !oldCursor.isClosed()) {
			oldCursor.close();
		}
		// Once a new cursor is delivered, the iterator behind the old one is no longer needed.
		if(_oldIterator != null){
			_oldIterator.closeQuietly();
			_oldIterator = null;
		}
	}

	@Override
	public Cursor loadInBackground() {
		if (_daoCls == null) {
			throw new IllegalStateException("Dao must not be null!");
		}
		final D dao = getDao();
		if (dao == null) {
			Ln.w("fc_loader", "* * * Warning: SCDaoLoader.loadInBackground() - No dao or connection source!");
			return null;
		}
		if (dao.getConnectionSource() == null) {
			Ln.w("fc_loader", "* * * Warning: SCDaoLoader.loadInBackground() - No connection source!");
			return null;
		}
		// Each missing or closed connection case ends the load with a null cursor rather than an
		// exception.
		if (dao.getConnectionSource().isOpen(null) == false) {
			Ln.w("fc_loader", "* * * Warning: SCDaoLoader.loadInBackground() - connection source is already closed!");
			return null;
		}

		CloseableIterator<T> oldIterator = null;
		
		QueryBuilder<T, ID> statement = onCreateQueryBuilder();

		if (statement == null) {
			Ln.e("fc_dao", "SCDaoLoader.loadInBackground() - statement: null");
			return null;
		}

		try {
			Ln.d("fc_tmp", "SCDaoLoader.loadInBackground() - statement: %s", statement.prepareStatementString());
			// The iterator behind the currently delivered cursor is parked until deliverResult
			// closes it or onCanceled restores it.
			oldIterator = _iterator;
			_oldIterator = oldIterator;
			_iterator = dao.iterator(statement.prepare());

			// The cast assumes the Android ORMLite backend, whose results wrap a SQLite cursor.
			AndroidDatabaseResults results = (AndroidDatabaseResults) (_iterator.getRawResults());
			Cursor c = results.getRawCursor();

			if (c != null) {
				// Calling getCount runs the query here on the background thread, so the cursor is
				// filled before it reaches the client.
				c.getCount();
				registerContentObserver(c, _observer);
			}
			
			return c;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//
	// Implementation
	//
	public static class Order {
		/**
		 * Holds one ORDER BY term, the column and its direction, which addOrderBy reads directly.
		 */
		public Order(String col, boolean asc) {
			column = col;
			isAscending = asc;
		}
		String column;
		boolean isAscending;

	}

	private QueryBuilder<T, ID> addOrderBy(QueryBuilder<T, ID> qb) {
		for (Order o : _orders) {
			qb = qb.orderBy(o.column, o.isAscending);
		}
		return qb;
	}

	private void filter(QueryBuilder<T, ID> qb) {
		// When the connection is closed, no WHERE clause is added to the builder.
		if (getDao().getConnectionSource().isOpen(null) == false) {
			Ln.w("fc_loader", "* * * Warning: SCDaoLoader.filter() - connection source is already closed!");
			return;
		}
		// A null or invalid filter leaves the builder without a WHERE clause. A filter that throws
		// ends the build with an exception.
		if (_filter != null && _filter.isValid()) {
			try {
				qb.setWhere(_filter.filter(getDao(), qb.where()));
			} catch (SQLException e) {
				e.printStackTrace();
				throw new IllegalStateException("Supplied filter was not valid!");
			}
		}
	}

	private long getCount() {
		QueryBuilder<T, ID> qb;
		try {
			qb = getDao().queryBuilder();
			qb.selectColumns(getColumnsList());
			filter(qb);
			// With grouping, the row count is the number of groups, so the grouped query is run
			// and its cursor rows are counted. Example: 10 rows in 3 groups gives 3, where countOf
			// would give 10.
			if (!_groupBy.isEmpty()) {
				qb = groupBy(qb);
				final CloseableIterator<T> it = getDao().iterator(qb.prepare());
				try {
					return ((AndroidDatabaseResults) it.getRawResults()).getRawCursor().getCount();
				} finally {
					it.closeQuietly();
				}
			}
			qb.setCountOf(true);
			return qb.countOf();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the count is 0, so a reverse query then starts at offset 0.
			return 0;
		}
	}

	private QueryBuilder<T, ID> groupBy(QueryBuilder<T, ID> qb) {
		for(String f : _groupBy){
			qb = qb.groupBy(f);
		}
		return qb;
	}
	
	//
	// Data
	//
	private final Class<T> _daoCls;
	private final String[] _projection;
	private final String[] _rawExtraProjection;
	private Cursor _cursor;
	private CloseableIterator<T> _iterator;
	private CloseableIterator<T> _oldIterator;
	private Long _limit;
	private IBaseFilter<T, ID> _filter;
	private boolean _reverse;
	private List<String> _groupBy = new ArrayList<String>();
	private final List<Order> _orders = new ArrayList<SCDaoLoader.Order>();
	/**
	 * Updated only when a reverse query is built.
	 */
	private long _cachedCount;
	final ForceLoadContentObserver _observer = new ForceLoadContentObserver();
}
