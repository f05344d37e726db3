package com.tallanix.mobile.android.util;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.belmevia.lib.androidlog.Ln;

/**
 * Creates its fragment on the first selection, then detaches and reattaches that same instance, so
 * the fragment is reused rather than recreated.
 */
public class TabListener<T extends Fragment> implements ActionBar.TabListener {
	private Fragment _fragment;
	private final Activity _ctx;
	private final String _actionBarTitle;
	private final String _tag;
	private final Class<T> _class;
	private Bundle _args;

	public TabListener(final Activity activity, final String tag,
			final String actionBarTitle, final Class<T> clz, final Bundle args) {

		_ctx = activity;
		_actionBarTitle = actionBarTitle;
		_tag = tag;
		_class = clz;
		_args = args;
	}

	@Override
	public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
		Ln.d("brilnet", "TabListener.onTabSelected() - tag: %s, fragment: %s, class: %s, args: %s",
				_tag, _fragment, _class, _args);

		// Check if the fragment is already initialized, possibly restored under the same tag
		if (_fragment == null && _ctx instanceof FragmentActivity)
			_fragment = ((FragmentActivity) _ctx).getSupportFragmentManager().findFragmentByTag(_tag);
		if (_fragment == null) {
			// If not, instantiate and add it to the activity
			_fragment = Fragment.instantiate(_ctx, _class.getName());
			// Arguments apply only when the fragment is created; setArgs after the first selection
			// does not reach an existing fragment.
			_fragment.setArguments(_args);
			// Added to the activity's content view under the tag, so it can be looked up by that
			// tag.
			ft.add(android.R.id.content, _fragment, _tag);
		} else {
			// If it exists, simply attach it in order to show it
			ft.attach(_fragment);
		}
		// The title changes only for a non-empty title and only when the platform action bar
		// exists.
		if (!Str.isEmpty(_actionBarTitle) && _ctx.getActionBar() != null)
			_ctx.getActionBar().setTitle(_actionBarTitle);
	}

	@Override
	public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
		Ln.d("brilnet", "TabListener.onTabUnselected() - tag: %s, fragment: %s, class: %s",
				_tag, _fragment, _class);

		if (_fragment != null) {
			// Detach the fragment, because another one is being attached
			ft.detach(_fragment);
		}
	}

	@Override
	public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
		// User selected the already selected tab; only refresh the title
		if (!Str.isEmpty(_actionBarTitle) && _ctx.getActionBar() != null)
			_ctx.getActionBar().setTitle(_actionBarTitle);
	}

	/**
	 * Takes effect only if called before the tab is first selected.
	 */
	public void setArgs(final Bundle args) {
		_args = args;
	}

	public Fragment getFragment() {
		return _fragment;
	}
}
