/*
 * Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (the map renderer is not rebuilt
 * here). It keeps the camera position and the markers; camera moves take effect at once and are
 * reported to the OnCameraChangeListener from the main looper after the call returns, as a map
 * does when a move ends. A run taps it through getMarkers(), performMapClick(LatLng) and
 * performInfoWindowClick(Marker); a tap on the map fragment's view is a map click on the camera
 * target.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
	private boolean cameraChangePending;
	private int nextMarkerId;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMapClickListener onMapClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	public final void setMapType(int type) {
		// Only stored; the type changes nothing, as nothing is drawn.
		mapType = type;
	}

	public final void setMyLocationEnabled(boolean enabled) {
		// Only stored; no location layer appears, unlike on the library's map.
		myLocationEnabled = enabled;
	}

	public final CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public final void moveCamera(CameraUpdate update) {
		cameraPosition = update.apply(cameraPosition);
		reportCameraChange();
	}

	public final void animateCamera(CameraUpdate update) {
		// No animation runs: the camera jumps at once, as with moveCamera, while the library moves
		// it over time and reports when the move ends.
		cameraPosition = update.apply(cameraPosition);
		reportCameraChange();
	}

	/** Moves made before the report runs are reported once, with the final position. */
	private void reportCameraChange() {
		if (cameraChangePending)
			return;
		cameraChangePending = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				cameraChangePending = false;
				if (onCameraChangeListener != null)
					onCameraChangeListener.onCameraChange(cameraPosition);
			}
		});
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options);
		markers.add(marker);
		return marker;
	}

	public final void clear() {
		markers.clear();
	}

	/** The markers on the map now, oldest first. */
	public final List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	/** A tap on the map at the given point. */
	public final void performMapClick(LatLng point) {
		if (onMapClickListener != null)
			onMapClickListener.onMapClick(point);
	}

	/** A tap on the info window of a marker. */
	public final void performInfoWindowClick(Marker marker) {
		if (onInfoWindowClickListener != null)
			onInfoWindowClickListener.onInfoWindowClick(marker);
	}
}
