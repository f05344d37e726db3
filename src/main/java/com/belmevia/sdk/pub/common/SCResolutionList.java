/*
 * Holds resolutions sorted either ascending or descending by area. Callers can step to
 * neighbouring sizes or find the largest size within an area limit without knowing which way the
 * list runs. updateSortOder works out the direction from the first and last entries. Every index
 * helper branches on that stored order, so it has to be called after the list is filled or
 * reordered.
 */
package com.belmevia.sdk.pub.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class SCResolutionList extends ArrayList<SCResolution> {


	private static final long serialVersionUID = -1995146675815781473L;
	
	/**
	 * Defaults to Ascending, and only updateSortOder changes it. This class never selects None.
	 */
	private SortOrder _sortOrder = SortOrder.Ascending;
	

	public enum SortOrder {
		None, Ascending, Descending,
	}

	public SCResolutionList(int capacity) {
		super(capacity);
	}

	public SCResolutionList() {
		super();
	}

	public SCResolutionList(Collection<? extends SCResolution> collection) {
		super(collection);
	}

	/**
	 * For a descending list, returns the first index whose area does not exceed maxArea, which is
	 * the largest size that fits. If none fits, it returns the last index.
	 */
	private int getMaxResolutionIdxDesc(long maxArea) {
		for(int i = 0; i < size(); i++){
			final SCResolution res = get(i);
			final long area = res.width * res.height;
			if(area <= maxArea)
				return i;
		}
		return size() - 1;
	}
	
	/**
	 * For an ascending list, walks up until an area reaches maxArea. An exact match returns its
	 * own index; overshooting returns the previous index, never below 0. With areas 100, 200, 400
	 * and maxArea 300, index 2 overshoots and 1 is returned. If every area is below maxArea, the
	 * last index is returned.
	 */
	private int getMaxResolutionIdxAsc(long maxArea){
		for(int i = 0; i < size(); i++){
			final SCResolution res = get(i);
			final long area = res.width * res.height;
			if(area < maxArea)
				continue;
			else{
				if(area > maxArea)
					return Math.max(0, --i);
				return Math.max(0, i);
			}
		}
		return size() - 1;
	}
	
	/**
	 * Steps one entry toward larger areas, which is up in an ascending list and down in a
	 * descending one, and stays put at the largest entry.
	 */
	public int increaseResolutionIndex(int curIdx){
		if(isMaxResolutionIndex(curIdx))
			return curIdx;
		return isAscending() ? ++curIdx : --curIdx;
	}

	public int decreaseResolutionIndex(int curIdx){
		if(isMinResolutionIndex(curIdx))
			return curIdx;
		return isAscending() ? --curIdx : ++curIdx;
	}

	public int getHighIdx() {
		if(size() == 0) return 0;
		return isAscending() ? size() - 1 : 0;
	}

	public int getLowIdx() {
		if(size() == 0) return 0;
		return isAscending() ? 0 : size() - 1;
	}

	public int getMaxResolutionIdx(long maxArea){
		if(size() < 1)
			return 0;
		return isAscending() ? getMaxResolutionIdxAsc(maxArea) : getMaxResolutionIdxDesc(maxArea);
	}

	
	public boolean isMaxResolutionIndex(int curIdx){
		return isAscending() ? curIdx >= size() - 1 : curIdx == 0;
	}

	public boolean isMinResolutionIndex(int curIdx){
		return isAscending() ? curIdx == 0 : curIdx >= size() - 1;
	}

	public boolean isAscending() {
		return _sortOrder == SortOrder.Ascending;
	}
	
	/**
	 * Converts an index to its position as if the list were ascending; in a descending list of 5,
	 * index 0 becomes 4.
	 */
	public int getAscendingIdx(int idx) {
		return isAscending() ? idx : size() - idx - 1;
	}
	
	@Override
	public String toString() {
		return "SCResolutionList [sortOrder=" + _sortOrder + ", "
				+ Arrays.toString(toArray()) + "]";
	}

	/**
	 * Compares only the first and last entries. If the first is larger, the list is taken as
	 * descending; lists with fewer than two entries count as ascending.
	 */
	public SortOrder updateSortOder(){
		_sortOrder = SortOrder.Ascending;
		if(size() < 2)
			return _sortOrder;
		
		if(get(0).compareTo(get(size() - 1)) > 0)
			_sortOrder = SortOrder.Descending;
		return _sortOrder;
	}
}
