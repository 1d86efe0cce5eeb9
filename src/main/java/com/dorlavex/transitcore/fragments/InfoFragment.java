/*
 * Shows the about page in a WebView created in onCreateView from R.string.about_url. The hosting
 * activity can use canWebViewGoBack and webViewGoBack to step back through the page history.
 * onResume logs a screen view under TAG.
 */
package com.dorlavex.transitcore.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.interfaces.TagListener;

/**
 * Shows the about page from the assets. Its links open in the same WebView, so BACK can step
 * back through them.
 */
public class InfoFragment extends Fragment implements TagListener {
	public static final String TAG = InfoFragment.class.getName();

	private WebView mWebView;

	public static Fragment newInstance() {
		Fragment mFragment = new InfoFragment();
		mFragment.setArguments(new Bundle());
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar title is set when the fragment is created, before its view exists.
		getActivity().getActionBar().setTitle(R.string.title_info);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mWebView = new WebView(getActivity());
		// Setting any WebViewClient makes the WebView load clicked links itself instead of handing
		// them to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getString(R.string.about_url));
		return mWebView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MyApplication) (getActivity().getApplication())).sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);
	}

	/**
	 * mWebView is only set in onCreateView, so this and webViewGoBack need the view to have been
	 * created.
	 */
	public boolean canWebViewGoBack() {
		return mWebView.canGoBack();
	}

	public void webViewGoBack() {
		mWebView.goBack();
	}

	@Override
	public String onGetTag() {
		return TAG;
	}
}
