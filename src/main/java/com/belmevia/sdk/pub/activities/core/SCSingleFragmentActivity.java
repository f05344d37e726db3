/*
 * Activity that inflates a container layout and places one fragment in it under a fixed tag, so
 * getFragment can find it later. onCreate sets the layout first, then calls onAddFragment, which
 * subclasses may override. onAddFragment adds the fragment returned by onCreateFragment.
 */
package com.belmevia.sdk.pub.activities.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.R;

public abstract class SCSingleFragmentActivity extends SCBaseFragmentActivity{

	public static String TAG_FRAGMENT = "sc_single_fragment";
	
	public Fragment getFragment(){
		return getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
	}
	
	public int getFragmentContainer(){
		return R.id.fragment_container;
	};
	
	protected int getFragmentLayout(){
		return R.layout.sc_std_fragment_container;
	}
	
	protected abstract Fragment onCreateFragment();
	
	protected void onAddFragment(Bundle savedInstanceState){
		restoreFragment(savedInstanceState);
	}
	
	/**
	 * Adds a new fragment unless one was already restored from savedInstanceState. If
	 * onCreateFragment returns null, nothing is added.
	 */
	protected void restoreFragment(Bundle savedInstanceState){
		// After a recreation, the fragment manager has already restored the tagged fragment, so
		// adding another one would place a duplicate in the container.
		if(savedInstanceState != null && getFragment() != null){
			return;
		}
		Fragment f = onCreateFragment();
		if(f == null){
			return;
		}
		
		int container = getFragmentContainer();
		getSupportFragmentManager().beginTransaction()
		.add(container, f, TAG_FRAGMENT)
		.commit();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(getFragmentLayout());
		
		onAddFragment(savedInstanceState);
	}

}
