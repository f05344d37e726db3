/*
 * Supplies section headers for a cursor-backed list. It inflates a fixed header layout and binds
 * each section's string form into a title TextView. Header positions and row positions are given
 * separate view types. Subclasses supply a row's group name through getGroupName, which
 * getSectionFromCursor calls with position -1, so overrides must not rely on that argument. The
 * title lookup is cached in a ViewHolder stored as a keyed view tag, so findViewById runs only
 * once for each recycled header view.
 */
package com.belmevia.sdk.cache.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;

public abstract class SectionCursorAdapter extends CursorSectionAdapter {
	// ===========================================================
	// Constants
	// ===========================================================
	public static final int TYPE_COUNT = 2;

	// ===========================================================
	// Fields
	// ===========================================================
	private int _headerLayout;
	private int _headerTitleId;


	// ===========================================================
	// Constructors
	// ===========================================================
	public SectionCursorAdapter(Context context, Cursor c, int headerLayout, int headerTitleId) {
		super(context, c, 0);
		Ln.d("fc_db", "SCSectionCursorAdapter2()");
		_headerLayout = headerLayout;
		_headerTitleId = headerTitleId;
	}


	// ===========================================================
	// Getter & Setter
	// ===========================================================
	protected String getGroupName(Cursor c, int position) {
		// The default is an empty name, so every row reports the same empty section unless a
		// subclass overrides this.
		return "";
	}
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	protected View newSectionView(Context context, Object section, ViewGroup parent) {
		return getLayoutInflater().inflate(_headerLayout, parent, false);
	}
	
	
	@Override
	protected void bindSectionView(View convertView, Context context, int position, Object section) {
        // The holder lives under its own tag key, apart from the view's plain tag. A view without
        // a holder is being bound for the first time.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.id.sc_tag_id_viewholder);
        if (viewHolder == null) {
	        
	        TextView title = (TextView) convertView.findViewById(_headerTitleId);
	
	        if (title == null) {
	            // Fails at once when the header layout has no view with the configured title id,
	            // instead of failing later with a null pointer at setText.
	            throw new IllegalStateException("No title TextView found in this header view");
	        }
           viewHolder = new ViewHolder(title);
           convertView.setTag(R.id.sc_tag_id_viewholder, viewHolder);
        }
        viewHolder.textView.setText(section.toString());

	}
	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public final int getItemViewType(int position) {
		
		// Headers take their type from getSectionViewType (0 by default). Other rows pass their
		// cursor to the two-argument overload (1 by default). Any override must stay below the
		// adapter's view type count.
		if(isSection(position)) {
			return getSectionViewType(position);
		}
		else {
			Cursor c = (Cursor)getItem(position);
			return getItemViewType(position, c);
		}
	}
	
	public int getItemViewType(int position, Cursor c) {
		return 1;
	}
	
	public int getSectionViewType(int position) {
		return 0;
	}

	@Override
    protected Object getSectionFromCursor(Cursor cursor) {
        return getGroupName(cursor, -1);
    }
	


	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
    public static class ViewHolder {

        public TextView textView;

        /**
         * This constructor leaves textView null; bindSectionView only uses the one-argument form.
         */
        public ViewHolder(){

        }

        public ViewHolder(TextView textView){
            this.textView = textView;
        }
    }

}
