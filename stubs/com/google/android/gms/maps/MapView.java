// Stand-in for Play services' MapView: a plain frame showing its map's markers and lines as child views.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
  private final GoogleMap mMap;

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(0xFFE8ECE4);
    mMap = new GoogleMap(this);
  }

  /**
   * Always gives the map; Play services' getMap may give null while the map is not ready.
   */
  public GoogleMap getMap() {
    return mMap;
  }

  /** The stand-in keeps no state of its own across the lifecycle. */
  public void onCreate(Bundle savedInstanceState) {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onDestroy() {
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    mMap.onSizeChanged();
  }

  /** The laid-out size, else the size asked by the layout, else the display's. */
  int widthPx() {
    ViewGroup.LayoutParams params = getLayoutParams();
    return pick(getWidth(), params == null ? 0 : params.width,
        getResources().getDisplayMetrics().widthPixels);
  }

  int heightPx() {
    ViewGroup.LayoutParams params = getLayoutParams();
    return pick(getHeight(), params == null ? 0 : params.height,
        getResources().getDisplayMetrics().heightPixels);
  }

  private static int pick(int laidOut, int asked, int display) {
    return laidOut > 0 ? laidOut : asked > 0 ? asked : display;
  }
}
