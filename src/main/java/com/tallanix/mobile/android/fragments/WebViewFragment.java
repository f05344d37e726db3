/*
 * Shows the page at the "url" argument in a WebView with JavaScript enabled, and titles the action
 * bar from the navitabs string array at the "position" argument.
 */
package com.tallanix.mobile.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.tallanix.mobile.android.R;

public class WebViewFragment extends Fragment{

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	// Both arguments must be set: getArguments() is dereferenced directly, and position must
    	// be a valid index into navitabs or the title lookup throws.
    	int position  = getArguments().getInt("position");
       	String url  = getArguments().getString("url");
        String[] navTitles = getResources().getStringArray(R.array.navitabs);
        
        View rootView = inflater.inflate(R.layout.app_webview, container, false);
        
        getActivity().getActionBar().setTitle(navTitles[position]);
        
        WebView webview = (WebView)rootView.findViewById(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(url);

        return rootView;
	}

}
