package com.belmevia.sdk.cache.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;

import com.belmevia.lib.androidlog.Ln;

import java.util.ArrayList;
import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A cursor adapter that inserts section views between the cursor rows.
 * to use:  
 * - override the Object getSectionFromCursor(Cursor) method.
 * - provide the two view types for bindItemView and bindSectionView.
 */
public abstract class CursorSectionAdapter extends CursorAdapter implements
		SectionIndexer {
	/**
	 * Section and item views use separate types, so a recycled view is only handed back for a row
	 * of its own type.
	 */
	protected static final int VIEW_TYPE_SECTION = 0;
	protected static final int VIEW_TYPE_ITEM = 1;
	
	/**
	 * Returned for list positions that have no cursor row, such as headers or an unreadable
	 * cursor.
	 */
	public static final int NO_CURSOR_POSITION = -99;

	/**
	 * List of sections as integers with key the position of section and value
	 * any object that represents the section title.
	 */
	protected SortedMap<Integer, Object> mSections = new TreeMap<Integer, Object>();

	/** The layout inflater. */
	private LayoutInflater mLayoutInflater;

	/** List of section positions backing getPositionForSection. */
	ArrayList<Integer> mSectionList = new ArrayList<Integer>();

	/** Labels backing the fast scroll thumb. */
	private Object[] mFastScrollObjects;
	private boolean _enableSections = true;

	@Deprecated
	public CursorSectionAdapter(Context context, Cursor c) {
		super(context, c);
		init(context, null);
	}

	public CursorSectionAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		init(context, null);
	}	

	protected CursorSectionAdapter(Context context, Cursor c, boolean autoRequery, SortedMap<Integer, Object>sections) {
		super(context, c, autoRequery);
		init(context, sections);
	}

	private void buildSections() {
		onPreCalculateSectionHeaders();
		if (hasOpenCursor()) {
			Cursor c = getCursor();
			
			// buildSections(Cursor) walks the rows with moveToNext, so the cursor must start
			// before the first row.
			c.moveToPosition(-1);
			
			mSections = buildSections(c);
			// An override may return null. An empty map keeps getCount and isSection working.
			if(mSections == null)
				mSections = new TreeMap<Integer, Object>();
		}
	}
	
	/**
	 * Builds the labels shown by the fast scroller from the section values.
	 *
	 * @return the fast scroll dialog labels
	 */
	private Object[] getFastScrollDialogLabels() {
		Collection<Object> sections = mSections.values();
		Object[] objectsArray = sections
				.toArray(new Object[sections.size()]);
		
		// Below API 19, labels are cut to getMaxIndexerLength characters. With the default of 3,
		// "Andrew" becomes "And".
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			//Before KitKat, truncate the labels to the maximum indexer length
			int maxLength = getMaxIndexerLength();
			for(int i = 0; i < objectsArray.length; i++){
				if(objectsArray[i].toString().length() >= maxLength)
					objectsArray[i] = objectsArray[i].toString().substring(0, maxLength);
			}
		}
		return objectsArray;
	}
	
	protected int getMaxIndexerLength(){
		return 3;
	}

	private void init(Context context, SortedMap<Integer, Object> sections) {
		mLayoutInflater = LayoutInflater.from(context);
		// Sections passed in are used as given and are not built from the cursor.
		if (sections != null) {
			mSections = sections;
		} else {
			buildSections();
		}
	}

	private boolean isListPositionBeforeFirstSection(int position, int section) {
		boolean hasSections = mSections != null && mSections.size() > 0;
		// This is true for plain rows ahead of the first header. If the first header is at 2,
		// positions 0 and 1 qualify.
		return section == 0 && hasSections
				&& position < mSections.firstKey();
	}

	@Override
	@Deprecated
	public final void bindView(View view, Context context, Cursor cursor) {
		// Item and section views are bound through bindItemView and bindSectionView instead.
		throw new IllegalStateException("This method is not used by " + CursorSectionAdapter.class.getSimpleName());
	}

	@Override
	public void changeCursor(Cursor cursor) {
		Ln.d("fc_tmp", "SCBaseSectionCursorAdapter.swapCursor() - cursor (cur): %s, cursor (new): %s, this: %s", getCursor(), cursor, this);
		super.changeCursor(cursor);
	}

	@Override
	public int getCount() {
		int result = 0;
		if(!hasOpenCursor()){
			Ln.w("fc_tmp", "* * * Warning: SCBaseSectionCursorAdapter.getCount() - cursor is closed!");
			return result;
		}
		// Each section adds one list row, so 10 cursor rows with 3 sections give 13.
		result = super.getCount() + mSections.size();
		return result;
	}

	/**
	 * Returns the correct cursor position in order to access cursor data as if
	 * it were the entire collection i.e. without accounting for sections. Note
	 * However, that this is more a convenience function since altering cursor
	 * position in this way isn't reccomended due to leaving the cursor in an
	 * undefined position. There may be cases where it's useful to have this
	 * information and a method to calculate it in your base class in case you
	 * need to do a few arbitrary jumps here and there through the sorted
	 * dataset.
	 * 
	 * @param position
	 *            the current position in the list.
	 * @return the position of the cursor given the position in the list as if
	 *         sections didn't exist.
	 */
	public int getCursorPositionWithoutSections(int position) {
		if(mSections.size() == 0)
			return position;
		if (!isSection(position)) {
			int sectionsBeforePosition = getIndexWithinSections(position);
			if (isListPositionBeforeFirstSection(position,
					sectionsBeforePosition)) {
				return position;
			}
			// With headers at 0 and 3, position 4 lies in section 1 and maps to cursor row 4 - 2 =
			// 2.
			return position - (sectionsBeforePosition + 1);
		}
		return NO_CURSOR_POSITION;
	}
	
	public boolean getEnableSections(){
		return _enableSections;
	}
		
	/**
	 * This returns the zero-based section that contains the position. With headers at 0 and 3,
	 * positions 1 and 2 give 0, and positions 3 and 4 give 1.
	 */
	public int getIndexWithinSections(int position) {
		int count = 0;
		boolean equals = false;

		for (int sectionPosition : mSections.keySet()) {
			if (position > sectionPosition) {
				count++;
			} else if (position == sectionPosition) {
				equals = true;
			} else {
				break;
			}
		}

		if (!equals) {
			// The count is clamped at 0, so positions before the first header map to section 0.
			count = Math.max(--count, 0);
		}

		return count;
	}
	
	@Override
	public Object getItem(int position) {
		if (isSection(position)) {
			return mSections.get(position);
		} else {
			return super.getItem(getCursorPositionWithoutSections(position));
		}
	}
	
	@Override
	public long getItemId(int position) {
		if (isSection(position)) {
			// Headers have no cursor row, so their list position serves as the id.
			return position;
		} else {
			int cursorPosition = getCursorPositionWithoutSections(position);
			Cursor c = getCursor();
			if (hasOpenCursor() && c.moveToPosition(cursorPosition)) {
				// The cursor must have an "_id" column.
				return c.getLong(c.getColumnIndex("_id"));
			} else {
				return NO_CURSOR_POSITION;
			}
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		return isSection(position) ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
	}
	
	/**
	 * A common pattern.
	 *
	 * @return the layout inflater from this adapter
	 */
	protected LayoutInflater getLayoutInflater() {
		return mLayoutInflater;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// The list is filled lazily from the section keys and cleared on data changes. An index
		// past the end maps to getCount.
		if (mSectionList.size() == 0) {
			for (int section : mSections.keySet()) {
				mSectionList.add(section);
			}
		}
		return (sectionIndex < mSectionList.size() ? mSectionList.get(sectionIndex) : getCount());
	}

	@Override
	public int getSectionForPosition(int position) {
		Object[] sections = getSections();
		int sectionIndex = getIndexWithinSections(position);
		// An out-of-range index falls back to section 0.
		return sectionIndex >= sections.length ? 0 : sectionIndex;
	}


	@Override
	public Object[] getSections() {
		// The labels are cached until notifyDataSetChanged or notifyDataSetInvalidated resets
		// them.
		if (mFastScrollObjects == null) {
			mFastScrollObjects = getFastScrollDialogLabels();
		}
		return mFastScrollObjects;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		boolean isSection = isSection(position);
		Context context = parent.getContext();
		Cursor c = getCursor();

		if (!isSection) {
			int cursorPosition = getCursorPositionWithoutSections(position);
			if(!hasOpenCursor()){
				// A closed cursor yields an empty placeholder view instead of an exception.
				return new View(parent.getContext());
			}
			if (!c.moveToPosition(cursorPosition)) {
				throw new IllegalStateException("couldn't move cursor to position " + cursorPosition);
			}
		}

		View v;
		if (convertView == null) {
			// A convertView is reused as given and relies on getItemViewType to match its type.
			v = isSection ? newSectionView(context, getItem(position), parent) : newItemView(context, c, parent);
		} else {
			v = convertView;
		}
		if (isSection) {
			bindSectionView(v, context, position, getItem(position));
		} else {
			bindItemView(v, context, c);
		}
		return v;
	}
	
	protected boolean hasOpenCursor(){
		Cursor c = getCursor();
		if(c == null){
			Ln.w("fc_tmp", "* * * Warning: SCBaseSectionCursorAdapter.hasOpenCursor() - cursor is null. this: %s", this);
			swapCursor(null);
			return false;
		}
		else if(c.isClosed()){
			Ln.w("fc_tmp", "* * * Warning: SCBaseSectionCursorAdapter.hasOpenCursor() - cursor is closed. this: %s", this);
			return false;
		}
		return true;
	}
	
	@Override
	@Deprecated
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		throw new IllegalStateException("This method is not used by " + CursorSectionAdapter.class.getSimpleName());
	}
	
	public boolean isSection(int position) {
		return mSections.containsKey(position);
	}

	@Override
	public void notifyDataSetChanged() {
		if(hasOpenCursor()){
			// Sections are rebuilt and caches reset before the superclass notifies, so views query
			// the new layout. With no open cursor, the old sections stay but getCount returns 0.
			buildSections();
			mFastScrollObjects = null;
			mSectionList.clear();
		}
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		if(hasOpenCursor()){
			buildSections();
			mFastScrollObjects = null;
			mSectionList.clear();
		}
		super.notifyDataSetInvalidated();
	}

	public void setEnableSections(boolean enabled){
		Ln.d("fc_tmp", "SCBaseSectionCursorAdapter.setEnableSections() - enabled: %b (before: %b)", enabled, _enableSections);
		// Only an actual change triggers a rebuild.
		boolean doUpdate = (enabled != _enableSections);
		_enableSections = enabled;
		if(doUpdate)
			this.notifyDataSetChanged();
	}
	
	@Override
	public Cursor swapCursor(Cursor c) {
		Ln.d("fc_tmp", "SCBaseSectionCursorAdapter.swapCursor() - cursor (cur): %s, cursor (new): %s, this: %s", getCursor(), c, this);
		return super.swapCursor(c);
	}

	/**
	 * When overriding this class, assume that the cursor passed in is
	 * positioned before the first row. implementation will run through whole result
	 * set
	 * IMPORTANT: Make sure to NOT MOVE the cursor POSITION in an override of getSectionFromCursor. 
	 * @param cursor the cursor with the position set to start of results
	 * @return a tree map defining section position to section value
	 */
	protected SortedMap<Integer, Object> buildSections(Cursor cursor) {
		TreeMap<Integer, Object> sections = new TreeMap<Integer, Object>();
		// When disabled, the map stays empty and the adapter behaves as a plain cursor list.
		if(_enableSections == false){
			Ln.d("fc_tmp", "SCBaseSectionCursorAdapter.buildSections() - return empty collection.");
			return sections;
		}
			
		int cursorCount = 0;
		while (hasOpenCursor() && cursor.moveToNext()) {
			Object section = getSectionFromCursor(cursor);
			
			// Header positions are derived from cursorCount, so getSectionFromCursor must not move
			// the cursor.
			if(cursorCount != cursor.getPosition()){
				throw new IllegalStateException("Do no move the cursor's position in getSectionFromCursor.");
			}
			// A header is added only for the first row with a new value, compared by equals. Rows
			// must therefore be grouped by section.
			if (!sections.containsValue(section)) {
				// The key is the number of headers so far plus the row index, which is the
				// header's list position. For rows A, A, B this gives A at 0 and B at 1 + 2 = 3.
				sections.put(sections.size() + cursorCount, section);
			}
			
			cursorCount++;
		}
		return sections;
	}

	/**
	 * Returns the section value for the cursor's current row. Value can be
	 * whatever object you want that defines section titles; the cursor's rows
	 * should be sorted by the sections of the row values e.g. A,B,C,...,D
	 * 
	 * @param cursor
	 *            the cursor representing a single database row
	 * @return the section from cursor
	 */
	protected abstract Object getSectionFromCursor(Cursor cursor);

	/**
	 * Bind data and work in the create view for items in list.
	 * 
	 * @param view the view, passed in to reduce unneccessary allocation
	 * @param context the context
	 * @param cursor the cursor, moved to correct position
	 */
	protected abstract void bindItemView(View view, Context context,
			Cursor cursor);

	/**
	 * Bind data and work in the create view for sections in the list.
	 * 
	 * @param view
	 *            the view, passed in to reduce unnecessary allocation
	 * @param position
	 *            the position within the list adapter
	 * @param section
	 *            * the section value or null if no section at position
	 */
	protected abstract void bindSectionView(View view, Context context,
			int position, Object section);

	/**
	 * Override if you need to any initialization before doing the work to build
	 * the section data structure.
	 */
	protected void onPreCalculateSectionHeaders() {

	}

	/**
	 * Create a new instance of an item view.
	 * 
	 * @param context
	 *            the context
	 * @param cursor
	 *            the cursor, moved to the correct position
	 * @param parent
	 *            the parent
	 * @return the view for the item
	 */
	protected abstract View newItemView(Context context, Cursor cursor,
			ViewGroup parent);

	/**
	 * Create a new instance of a section view.
	 * 
	 * @param context
	 *            the context
	 * @param sectionData
	 *            the data for the section
	 * @param parent
	 *            the parent
	 * @return the view for the section
	 */
	protected abstract View newSectionView(Context context,
			Object sectionData, ViewGroup parent);

	@Override
	public int getViewTypeCount() {
		// This matches the two types VIEW_TYPE_SECTION (0) and VIEW_TYPE_ITEM (1).
		return 2;
	}

}
