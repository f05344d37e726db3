/*
 * Picks layout resource ids for a video chat: one fixed layout for one-to-one calls and, for group
 * calls, a layout chosen by member count from count-to-layout pairs sorted by ascending count.
 */
package com.belmevia.sdk.pub.video;

import android.util.Pair;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A default implementation for IVideoChatLayoutFactory.
 */
public class SCVideoChatLayoutFactory implements IVideoChatLayoutFactory{
	/**
	 * Creates an instance of the default implementation for IVideoChatLayoutFactory.
	 */
	public SCVideoChatLayoutFactory(int peer, List<Pair<Integer, Integer>> layoutIds){
		this._peerLayout = peer;
		// The list is copied, so later changes to the caller's list do not affect lookups.
		this._groupLayouts = new ArrayList<Pair<Integer, Integer>>(layoutIds);
		// Sorting by count makes the first match in getGroupLayout the smallest count that fits.
		Collections.sort(_groupLayouts, new Comparator<Pair<Integer, Integer>>() {
			@Override
			public int compare(Pair<Integer, Integer> lhs,
					Pair<Integer, Integer> rhs) {
				return lhs.first - rhs.first;
			}
		});
	}
	
	public SCVideoChatLayoutFactory(int peer, Pair<Integer, Integer> ... layoutIds){
		this(peer, new ArrayList<Pair<Integer, Integer>>(Arrays.asList(layoutIds)));
	}
	
	@Override
	public int getGroupLayout(int memberCount) {
		Ln.d("fc_video", "SCVideoChatLayoutFactory.getGroupLayout() - memberCount: %d", memberCount);

		for(Pair<Integer, Integer> item : _groupLayouts){
			// With the default pairs, memberCount 4 picks the pair (4, sc_videochat_3), and
			// memberCount 0 picks the first pair.
			if(item.first >= memberCount)
				return item.second;
		}
		
		// Counts above every pair fall back to the largest one, so 9 members get the layout for 7;
		// with no pairs the index is -1 and ArrayList.get throws IndexOutOfBoundsException.
		return _groupLayouts.get(_groupLayouts.size() - 1).second;
	}

	@Override
	public int getPeerLayout() {
		Ln.d("fc_video", "SCVideoChatLayoutFactory.getPeerLayout()");
		return _peerLayout;
	}
	
	private List<Pair<Integer, Integer>> _groupLayouts = new ArrayList<Pair<Integer,Integer>>();
	private int _peerLayout;

	public static SCVideoChatLayoutFactory getDefault() {
		// Counts 3 and 4 share one layout, so from 4 upward the layout number is one less than the
		// count.
		return new SCVideoChatLayoutFactory(
				R.layout.sc_videochat_peer, 
				new Pair<Integer, Integer>(1, R.layout.sc_videochat_1), 
				new Pair<Integer, Integer>(2, R.layout.sc_videochat_2), 
				new Pair<Integer, Integer>(3, R.layout.sc_videochat_3), 
				new Pair<Integer, Integer>(4, R.layout.sc_videochat_3), 
				new Pair<Integer, Integer>(5, R.layout.sc_videochat_4), 
				new Pair<Integer, Integer>(6, R.layout.sc_videochat_5),
				new Pair<Integer, Integer>(7, R.layout.sc_videochat_6)
				);
	}
}
