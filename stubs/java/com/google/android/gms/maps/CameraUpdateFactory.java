/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (the map renderer is
 * not rebuilt here). newLatLngBounds centres the camera on the bounds and keeps the zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom, null, 0, 0);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		// padding is ignored here; the library keeps that many pixels clear around the bounds.
		return new CameraUpdate(null, null, bounds, 0, 0);
	}

	public static CameraUpdate scrollBy(float xPixel, float yPixel) {
		return new CameraUpdate(null, null, null, xPixel, yPixel);
	}
}
