// Stand-in for Play services' GoogleMap: keeps the camera, markers and lines and shows them on its MapView.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {
  public interface OnCameraChangeListener {
    void onCameraChange(CameraPosition position);
  }

  public interface OnInfoWindowClickListener {
    void onInfoWindowClick(Marker marker);
  }

  private final MapView mMapView;
  private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
  private OnCameraChangeListener mCameraChangeListener;
  private OnInfoWindowClickListener mInfoWindowClickListener;
  private int mMarkerCount;
  /** A move made before the map had its size, made again once it has it. */
  private CameraUpdate mUpdateBeforeLayout;

  GoogleMap(MapView mapView) {
    mMapView = mapView;
  }

  /** The stand-in has no location layer. */
  public void setMyLocationEnabled(boolean enabled) {
  }

  public void setOnCameraChangeListener(OnCameraChangeListener listener) {
    mCameraChangeListener = listener;
  }

  public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    mInfoWindowClickListener = listener;
  }

  public CameraPosition getCameraPosition() {
    return mCamera;
  }

  public Projection getProjection() {
    return new Projection(mCamera, mMapView.widthPx(), mMapView.heightPx());
  }

  public void moveCamera(CameraUpdate update) {
    // A move made before layout is kept and redone once the map has a size; Play services throws
    // IllegalStateException for newLatLngBounds(bounds, padding) while the map has no size.
    mUpdateBeforeLayout = mMapView.getWidth() == 0 ? update : null;
    mCamera = update.toCameraPosition(mMapView.widthPx(), mMapView.heightPx());
    onCameraChanged();
  }

  void onSizeChanged() {
    if (mUpdateBeforeLayout != null) {
      moveCamera(mUpdateBeforeLayout);
    } else {
      onCameraChanged();
    }
  }

  /** Puts every marker at its place for the camera, redraws the lines and tells the listener. */
  void onCameraChanged() {
    Projection projection = getProjection();
    for (int i = 0; i < mMapView.getChildCount(); i++) {
      View child = mMapView.getChildAt(i);
      if (child.getTag() instanceof Marker) {
        place(child, projection);
      }
      child.invalidate();
    }
    if (mCameraChangeListener != null) {
      mCameraChangeListener.onCameraChange(mCamera);
    }
  }

  private static void place(View markerView, Projection projection) {
    Point point = projection.toScreenLocation(((Marker) markerView.getTag()).getPosition());
    markerView.setTranslationX(point.x);
    markerView.setTranslationY(point.y);
  }

  /** The marker shows as a small label with its icon and title; a click on it opens its info window. */
  public Marker addMarker(MarkerOptions options) {
    TextView view = new TextView(mMapView.getContext());
    view.setText(options.title);
    view.setContentDescription(options.snippet);
    view.setTextColor(Color.BLACK);
    view.setBackgroundColor(0xDDFFFFFF);
    if (options.icon != null) {
      view.setCompoundDrawablesWithIntrinsicBounds(options.icon.resourceId, 0, 0, 0);
    }
    final Marker marker = new Marker("m" + mMarkerCount++, options.position, view);
    view.setTag(marker);
    // One click on the label calls the info window listener; in Play services the first click on a
    // marker opens its info window, and a click on that window calls the listener.
    view.setOnClickListener(v -> {
      if (mInfoWindowClickListener != null) {
        mInfoWindowClickListener.onInfoWindowClick(marker);
      }
    });
    mMapView.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    place(view, getProjection());
    return marker;
  }

  /** The line is drawn under the markers by a view filling the map. */
  public Polyline addPolyline(PolylineOptions options) {
    Polyline polyline = new Polyline(options.points);
    View view = new LineView(mMapView.getContext(), options);
    view.setTag(polyline);
    mMapView.addView(view, 0);
    return polyline;
  }

  private class LineView extends View {
    private final PolylineOptions mOptions;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    LineView(Context context, PolylineOptions options) {
      super(context);
      mOptions = options;
      mPaint.setColor(options.color);
      mPaint.setStrokeWidth(options.width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      Projection projection = getProjection();
      Point last = null;
      for (LatLng latLng : mOptions.points) {
        Point point = projection.toScreenLocation(latLng);
        if (last != null) {
          canvas.drawLine(last.x, last.y, point.x, point.y, mPaint);
        }
        last = point;
      }
    }
  }
}
