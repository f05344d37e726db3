/*
 * Keeps radio-button style single selection across Checkable views nested at any depth inside a
 * LinearLayout. Each added child is walked by parseChild and parseChildren, and each Checkable
 * found is appended to _checkables in discovery order and given a click listener. _checkedItem
 * indexes that list, is shared by the listener, setChecked, removeView and the getters, and is -1
 * when nothing is checked.
 */
package com.tallanix.mobile.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class DeepRadioGroup extends LinearLayout {

	private int _checkedItem = -1;
	private ArrayList<View> _checkables = new ArrayList<View>();
	
	public DeepRadioGroup(Context context) {
		super(context);
	}

	public DeepRadioGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DeepRadioGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);

		parseChild(child);
	}

	@Override
	public void removeView(View view) {
		super.removeView(view);
		int index = _checkables.indexOf(view);
		if (index >= 0) {
			_checkables.remove(index);
			// Removing the checked view clears the selection, and removing an earlier one shifts
			// the index down: with 3 checked and 1 removed, it becomes 2.
			if (_checkedItem == index) {
				_checkedItem = -1;
			}
			else if (_checkedItem > index) {
				_checkedItem--;
			}
		}
	}
	
	public void parseChild(final View child) {
		if (child instanceof Checkable) {
			_checkables.add(child);
			
			// Replaces any click listener the child already had.
			child.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < _checkables.size(); i++) {
						Checkable checkable = (Checkable)_checkables.get(i);
						// Views are compared by reference, so only the clicked view is checked
						// even if ids repeat.
						if (checkable == v) {
							_checkedItem = i;
							checkable.setChecked(true);
						}
						else {
							checkable.setChecked(false);
						}
						
					}
					
				}
				
			});
		}
		else if (child instanceof ViewGroup) {
			parseChildren((ViewGroup)child);
		}
	}
	
	
	public void setChecked(int itemId) {
		// If no view has itemId, the selection stays -1 and every view is unchecked.
		_checkedItem = -1;
		for (int i = 0; i < _checkables.size(); i++) {
			View checkable = _checkables.get(i);
			if (checkable instanceof Checkable) {
				if (checkable.getId() == itemId) {
					((Checkable)checkable).setChecked(true);
					_checkedItem = i;
				}
				else {
					((Checkable)checkable).setChecked(false);
				}
			}
		}
	}
	
	public View getCheckedItem() {
		if (_checkedItem < 0) {
			return null;
		}
		return _checkables.get(_checkedItem);
	}

	public int getCheckedId() {
		if (_checkedItem < 0) {
			return -1;
		}
		return _checkables.get(_checkedItem).getId();
	}
	
	public void parseChildren(final ViewGroup child) {
		for (int i = 0; i < child.getChildCount(); i++) {
			View grandChild = child.getChildAt(i);
			parseChild(grandChild);			
		}

		
	}
}
