/*
 * Shows a dialog with one text field holding a favorite's current title. OK writes the typed text
 * into the item's customTitle and passes the same item to the listener; Cancel only dismisses.
 */
package com.dorlavex.transitcore.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.models.SavedItem;

/**
 * Asks for a new title for a favorite. OK sets the title on the item and hands it to the listener;
 * Cancel changes nothing.
 */
public class RenameFavoriteDialogFragment extends DialogFragment {
	public static final String TAG = RenameFavoriteDialogFragment.class.getName();

	private SavedItem mSavedItem;
	private OnRenameFavoriteListener mListener;

	public interface OnRenameFavoriteListener {
		void onRename(SavedItem savedItem);
	}

	/**
	 * The item is kept by reference and changed in place when OK is pressed.
	 */
	public RenameFavoriteDialogFragment(SavedItem savedItem, OnRenameFavoriteListener listener) {
		mSavedItem = savedItem;
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText editText = new EditText(getActivity());
		editText.setSingleLine();
		editText.setText(mSavedItem.customTitle);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.rename_favorite)
				.setView(editText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is stored as typed, empty allowed; any list holding this item
						// sees the new title before the listener runs.
						mSavedItem.customTitle = editText.getText().toString();
						mListener.onRename(mSavedItem);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
