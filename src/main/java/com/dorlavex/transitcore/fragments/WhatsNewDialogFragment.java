/*
 * Shows a web page in an alert dialog: newInstance stores the url in the fragment's arguments, and
 * onCreateDialog reads it back to load a WebView used as the dialog's content.
 */
package com.dorlavex.transitcore.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.webkit.WebView;

import com.dorlavex.transitcore.R;

/**
 * Shows the what's new page at the given url, with a button that closes the dialog.
 */
public class WhatsNewDialogFragment extends DialogFragment {
	public static WhatsNewDialogFragment newInstance(String url) {
		WhatsNewDialogFragment fragment = new WhatsNewDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		// Arguments are restored when the fragment is recreated, so the url is still there when
		// the dialog is rebuilt.
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.loadUrl(getArguments().getString("url"));
		// A null listener on the button still closes the dialog when it is pressed.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.title_whats_new)
				.setView(webView)
				.setPositiveButton(R.string.close, null)
				.create();
	}
}
