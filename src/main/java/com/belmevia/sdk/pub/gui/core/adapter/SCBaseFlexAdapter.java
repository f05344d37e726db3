/*
 * Extends FlexibleAdapter to supply the fast scroller's bubble text: a sectioned item whose header
 * is an SCBaseFlexHeaderItem shows that header's title, and any other item shows the first
 * character of its toString() in upper case.
 */
package com.belmevia.sdk.pub.gui.core.adapter;

import eu.davidea.fastscroller.FastScroller;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import java.util.List;

public class SCBaseFlexAdapter<T extends IFlexible> extends FlexibleAdapter<T> implements FastScroller.BubbleTextCreator
{
	public SCBaseFlexAdapter(List<T> items) {
		super(items);
	}
	
    public SCBaseFlexAdapter(List<T> items, Object listener) {
        super(items, listener);
    }
    
    @Override
    public String onCreateBubbleText(int pos) {
        T item = getItem(pos);
        if (item instanceof ISectionable) {
            IHeader header = ((ISectionable)item).getHeader();
            if(header instanceof SCBaseFlexHeaderItem)
            	return ((SCBaseFlexHeaderItem)header).getTitle();
        }
    	// Also reached when the header is null or another type; an item printing "apple" gives
    	// "A", so toString() must not be empty.
    	return item.toString().substring(0, 1).toUpperCase();
    }

}
