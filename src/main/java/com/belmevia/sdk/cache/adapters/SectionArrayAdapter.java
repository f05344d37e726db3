package com.belmevia.sdk.cache.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ArrayAdapter that inserts a header row before each run of items sharing a group name. View
 * positions count the headers; data indices do not.
 */
public abstract class SectionArrayAdapter<T> extends ArrayAdapter<T> implements
		SectionIndexer {
	// ===========================================================
	// Constants
	// ===========================================================
	public static final int TYPE_HEADER = 0;
    /**
     * Headers are type 0 and items type 1, so the ListView recycles rows only within the same
     * type.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_COUNT = 2;

	// ===========================================================
	// Fields
	// ===========================================================
	protected final LayoutInflater _layoutInflater;

	/** index of the column that holds the group information */
	protected int _groupColumn;

	/** buffer for the group (section) names, keyed by their position in the view */
	private final LinkedHashMap<Integer, String> _sectionsIndexer;
	
	/** name of the group column */
	protected String _groupColumnName;

	/** The layout for the section header */
	protected int _headerLayout;

	/** The id of the title label within the section headers layout */
	protected int _headerTitleId;
	
	private final List<T> _items;

	// ===========================================================
	// Constructors
	// ===========================================================
	
	public SectionArrayAdapter(Context context, List<T> items,
			int headerLayout, int headerTitleId) {
		// Resource id 0 is passed because getView is overridden and rows come from getItemView or
		// getHeaderView.
		super(context, 0, items);
		// Header recalculation reads the adapter's current contents, so changes made through the
		// adapter are seen on the next notifyDataSetChanged.
		_items = items;
		Ln.d("fc_db", "SCSectionArrayAdapter()");
		_sectionsIndexer = new LinkedHashMap<Integer, String>();
		_headerLayout = headerLayout;
		_headerTitleId = headerTitleId;

		_layoutInflater = LayoutInflater.from(context);
		// With a null list, onCreate is not called and no headers exist.
		if (items != null) {
			// This runs from the constructor, so a subclass override sees its own fields before
			// the subclass constructor body has set them.
			onCreate(items);
			calculateSectionHeaders(items);
		}
	}


	// ===========================================================
	// Getter & Setter
	// ===========================================================

	/**
	 * Set the title ID that is located in the sections layout.
	 * 
	 * @param id
	 *            Id of the section title as TextView within the section
	 *            header
	 */
	public void setHeaderTitleId(int id) {
		_headerTitleId = id;
	}
	
	public String getGroupCustomFormat(Object group) {
		return null;
	}

	/**
	 * Set the layout ID that all sections shall use.
	 * 
	 * @param id
	 */
	public void setHeaderLayout(int id) {
		_headerLayout = id;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public synchronized int getViewTypeCount() {
		return TYPE_COUNT;
	}


	protected abstract String getGroupName(T item);

	protected void onCreate(List<T> items) {
	
	}
	
	protected void onPreCalculateSectionHeaders() {
	}

	/**
	 * Store a header for every change of the group name; the key is the
	 * header's position in the view (items plus the headers before it).
	 */
	private synchronized void calculateSectionHeaders(List<T> items) {
		Ln.d("fc_filter", "SCSectionArrayAdapter.calculateSectionHeaders()...");
		String lastGroup = "";
		// Locking the list excludes other code that modifies it under the same monitor while
		// headers are rebuilt.
		synchronized (items) {
			int count = 0;
			int section = 0;
			onPreCalculateSectionHeaders();
			// The headers are rebuilt from scratch, after the pre-calculation hook has run.
			_sectionsIndexer.clear();
			for (T item : items) {
				// getGroupName must not return null, because equals is called on the result.
				final String group = getGroupName(item);
				if (!group.equals(lastGroup)) {
					if(!_sectionsIndexer.containsKey(group)) {
						// The key is the data index plus the headers already inserted. For groups
						// A,A,B the headers sit at 0 and 3, and the items sit at 1, 2 and 4.
						_sectionsIndexer.put((count + section), group);
						section++;
						lastGroup = group;
					}
				}
				count++;
			}
		}
		Ln.d("fc_filter", "SCSectionArrayAdapter.calculateSectionHeaders() - done. - %d", _sectionsIndexer.size());
	}

	@Override
	public synchronized void notifyDataSetChanged() {
		// Headers are recomputed before observers are told, so their next getCount already
		// includes the new headers.
		calculateSectionHeaders(currentItems());
		super.notifyDataSetChanged();
	}

	private List<T> currentItems() {
		final List<T> current = new ArrayList<T>();
		for (int i = 0; i < super.getCount(); i++)
			current.add(super.getItem(i));
		return current;
	}

	@Override
	public synchronized int getItemViewType(int position) {
		return internalGetItemViewType(position);
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are not clickable.
		return getItemViewType(position) == TYPE_HEADER ? false : true;
	}

	@Override
	public synchronized int getCount() {
		// The total is the data items plus one row per header.
		return super.getCount() + _sectionsIndexer.size();
	}

	/**
	 * Map the virtual index (real index including headers) to an index of the
	 * dataset (there might be a difference between them if headers are
	 * enabled).
	 * 
	 * @param position
	 *            The real index (including headers)
	 * @return index of data object (without headers)
	 */
	public int getGroupForPosition(int position) {
		// Counts the headers strictly before the position. This relies on the map keeping
		// insertion order, which is ascending. With headers at 0 and 3, position 4 maps to data
		// index 2.
		int offset = 0;
		for (Integer sectionPos : _sectionsIndexer.keySet()) {
			if (position > sectionPos.intValue())
				offset++;
			else
				break;
		}
		return position - offset;
	}

	/**
	 * Map the index of the dataset (data index without sections) to the
	 * index of the view (including sections)
	 * 
	 * @param group
	 *            Dataset index without headers
	 * @return Index of this position in the view including headers
	 */
	public int getPositionForGroup(int group) {
		// A header key returns key+1, so internalGetItemViewType sees a mismatch exactly at header
		// positions.
		if (_sectionsIndexer.containsKey(group))
			return group + 1;
		else
			return group;
	}


	@Override
	public final synchronized View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_HEADER) {
			Ln.d("fc_sectionlist", "getView: %d - Header", position);
			return getHeaderView(position, convertView, parent);
		}
		else {
			// Headers receive the view position, while items receive the data index.
			int group = getGroupForPosition(position);
			Ln.d("fc_sectionlist", "getView: %d / %d", position, group);
			View v = getItemView(group, convertView, parent);
			// getItemView may return null, and null is passed through.
			if(v != null) 
				v.invalidate();
			return v;

		}
	}
	
	/**
	 * position here is a data index without headers.
	 */
	public abstract View getItemView(int position, View convertView, ViewGroup parent);
	
	public int internalGetItemViewType(int position) {
		if (position == getPositionForGroup(position)) {
			return TYPE_NORMAL;
		}
		return TYPE_HEADER;
	}

	/**
	 * Create and return the view for this section.
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = _layoutInflater.inflate(_headerLayout, parent, false);
		}

		TextView title;
		// A title id of 0 means the inflated root itself is the TextView.
		if (_headerTitleId == 0) {
			title = (TextView) convertView;
		} else {
			title = (TextView) convertView.findViewById(_headerTitleId);
		}

		// Headers are keyed by view position.
		final String group = _sectionsIndexer.get(position);
		final String customTitle = getGroupCustomFormat(group);
		String text;
		// A null custom format falls back to the raw group name.
		if(customTitle != null)
			text = customTitle;
		else
			text = group;
		
		title.setText(text);
		return convertView;
	}

	// SectionIndexer -------------------------------------

	/**
	 * Retrieve the position within the adapter for the given section.
	 */
	@Override
	public int getPositionForSection(int section) {
		int pos = 0;
		// The nth stored header is section n. An out-of-range section returns 0.
		for (Map.Entry<Integer, String> kvp : _sectionsIndexer.entrySet()) {
			if (section == pos)
				return kvp.getKey().intValue();
			pos++;
		}
		return 0;
	}

	/**
	 * Retrieve the section for the given position within the adapter.
	 */
	@Override
	public int getSectionForPosition(int position) {
		int i = 0;
		// Returns the zero-based index of the last header at or before the position.
		for (Map.Entry<Integer, String> kvp : _sectionsIndexer.entrySet()) {

			if (kvp.getKey().intValue() > position) {
				break;
			}
			i++;
		}
		return Math.max(i - 1, 0);
	}

	/**
	 * Retrieve an array of all assigned section headers.
	 */
	@Override
	public Object[] getSections() {
		// Section order matches header order in the list.
		return _sectionsIndexer.values().toArray();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Map a data index (without headers) to its position in the view
	 * (including headers).
	 */
	public int getPositionOfCursorItem(int index) {
		// Walks the view positions, counting non-header rows. With headers at 0 and 3, index 2
		// returns 4. An index past the end returns getCount().
		int cid = 0;
		for (int i = 0; i < getCount(); i++) {
			if(!_sectionsIndexer.containsKey(i))
				cid++;
			if (cid > index)
				return i;
		}
		return getCount();
	}
	
	public void setData(List<T> items) {
		final List<T> copy = new ArrayList<T>(items);
		super.clear();
		super.addAll(copy);
		// Recomputes the headers for the replaced contents.
		notifyDataSetChanged();
	}
}
