/*
 * Shows a small popup anchored under a view that lets the user recolour, edit or delete one saved
 * item. The constructor inflates the menu layout, configures the PopupWindow, wires the colour
 * radios and the two buttons, and then shows the popup. Each user action passes the same SavedItem
 * instance to the FavoritePopupViewListener and then dismisses the popup. Colours are not held in
 * code: each radio button's ColorDrawable background is both the value compared on open and the
 * value written back on selection.
 */
package com.dorlavex.transitcore.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.models.SavedItem;
import com.dorlavex.transitcore.utilities.L;

public class FavoritePopupView {

  Context mContext;
  SavedItem mSavedItem;

  RadioButton[] mRadioButtons;
  RadioGroup mRadioGroup;
  Button mBtnDelete;
  Button mBtnEdit;

  FavoritePopupViewListener mFavoritePopupViewListener;

  PopupWindow favoriteItemPopupWindow;


  /**
   * Maps the checked id to its radio, copies that radio's background colour into
   * mSavedItem.backgroundColor and hands the changed item to updateSavedItem. The radio
   * backgrounds must be ColorDrawables or the cast fails.
   */
  RadioGroup.OnCheckedChangeListener onColorSelectedListener = new RadioGroup.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      RadioButton rdo = null;
      if (checkedId == R.id.option_color_0) {
        rdo = (RadioButton) group.findViewById(R.id.option_color_0);
      } else if (checkedId == R.id.option_color_1) {
        rdo = (RadioButton) group.findViewById(R.id.option_color_1);
      } else if (checkedId == R.id.option_color_2) {
        rdo = (RadioButton) group.findViewById(R.id.option_color_2);
      } else if (checkedId == R.id.option_color_3) {
        rdo = (RadioButton) group.findViewById(R.id.option_color_3);
      } else if (checkedId == R.id.option_color_4) {
        rdo = (RadioButton) group.findViewById(R.id.option_color_4);
      } else if (checkedId == R.id.option_color_5) {
        rdo = (RadioButton) group.findViewById(R.id.option_color_5);
      }
      ColorDrawable background = (ColorDrawable) rdo.getBackground();
      int color = background.getColor();
      mSavedItem.backgroundColor = color;
      mFavoritePopupViewListener.updateSavedItem(mSavedItem);
      dismissView();
    }
  };

  public FavoritePopupView(Context c, View viewToAttachButtonsTo, SavedItem item,
      FavoritePopupViewListener listener) {
    L.log();
    mContext = c;
    LayoutInflater inflater =
        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = inflater.inflate(R.layout.favorite_item_menu, new LinearLayout(mContext),
        false);

    mSavedItem = item;
    mFavoritePopupViewListener = listener;

    // Width 600 and height 200 are in pixels, so the popup's on-screen size varies with screen
    // density.
    favoriteItemPopupWindow =
        new PopupWindow(contentView, 600, 200);

    // A background together with outside-touchable lets the window receive ACTION_OUTSIDE events
    // for touches beyond its bounds, which the interceptor below relies on.
    favoriteItemPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    favoriteItemPopupWindow.setOutsideTouchable(true);

    // Closes the popup window when touched outside of it
    favoriteItemPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        L.log(event.getAction());
        boolean consumed = false;
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
          dismissView();
          // The outside touch is consumed after dismissing, and performClick is called so
          // accessibility services register a click for the handled touch.
          v.performClick();
          consumed = true;
        }
        return consumed;
      }
    });
    favoriteItemPopupWindow.setFocusable(true);
    // Radios are set up before the popup is shown so the current colour is already checked when it
    // appears.
    initRadios(contentView);
    initButtons(contentView);

    favoriteItemPopupWindow.showAsDropDown(viewToAttachButtonsTo);
  }

  private void initButtons(View view) {
    mBtnDelete = (Button) view.findViewById(R.id.btn_delete);
    mBtnEdit = (Button) view.findViewById(R.id.btn_edit);

    mBtnDelete.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        mFavoritePopupViewListener.deleteSavedItem(mSavedItem);
        dismissView();
      }
    });

    mBtnEdit.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        mFavoritePopupViewListener.editSavedItem(mSavedItem);
        dismissView();
      }
    });
  }

  private void initRadios(View view) {
    mRadioButtons = new RadioButton[6];
    mRadioButtons[0] = (RadioButton) view.findViewById(R.id.option_color_0);
    mRadioButtons[1] = (RadioButton) view.findViewById(R.id.option_color_1);
    mRadioButtons[2] = (RadioButton) view.findViewById(R.id.option_color_2);
    mRadioButtons[3] = (RadioButton) view.findViewById(R.id.option_color_3);
    mRadioButtons[4] = (RadioButton) view.findViewById(R.id.option_color_4);
    mRadioButtons[5] = (RadioButton) view.findViewById(R.id.option_color_5);
    mRadioGroup = (RadioGroup) view.findViewById(R.id.color_container);
    for (RadioButton radio : mRadioButtons) {
      ColorDrawable background = (ColorDrawable) radio.getBackground();
      int color = background.getColor();
      // The radio whose colour equals the item's colour is pre-checked; if no colour matches, none
      // is checked.
      if (mSavedItem.backgroundColor == color) {
        radio.setChecked(true);
      } else {
        radio.setChecked(false);
      }
    }
    // The listener is attached only after the initial checks, so pre-selecting the current colour
    // does not trigger updateSavedItem and close the popup.
    mRadioGroup.setOnCheckedChangeListener(onColorSelectedListener);
  }

  // controlling the popup window
  public void dismissView() {
    L.log();
    // Guarding on null and isShowing lets the buttons, colour picks and outside touches all call
    // this without checking state first, and a repeated call does nothing.
    if (favoriteItemPopupWindow != null && favoriteItemPopupWindow.isShowing()) {
      favoriteItemPopupWindow.dismiss();
    }
  }

  public boolean isShowing() {
    return favoriteItemPopupWindow == null ? false : favoriteItemPopupWindow.isShowing();
  }

  public interface FavoritePopupViewListener {
    void deleteSavedItem(SavedItem savedItem);

    void editSavedItem(SavedItem savedItem);
    
    void updateSavedItem(SavedItem savedItem);
  }

}
