/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (the map renderer is not
 * rebuilt here): a camera move - to a point and zoom, to the centre of bounds, or a scroll by
 * screen pixels - applied to the current CameraPosition by GoogleMap.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLng target;
	private final Float zoom;
	private final LatLngBounds bounds;
	private final float scrollX, scrollY;

	CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, float scrollX, float scrollY) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.scrollX = scrollX;
		this.scrollY = scrollY;
	}

	CameraPosition apply(CameraPosition current) {
		LatLng newTarget = current.target;
		if (target != null)
			newTarget = target;
		else if (bounds != null)
			newTarget = bounds.getCenter();
		else if (scrollX != 0 || scrollY != 0)
			newTarget = scrolled(current.target, current.zoom);
		return new CameraPosition(newTarget, zoom != null ? zoom : current.zoom,
				current.tilt, current.bearing);
	}

	/** Moves the target by scrollX/scrollY pixels on a Web Mercator world 256dp wide at zoom 0. */
	private LatLng scrolled(LatLng from, float atZoom) {
		double world = 256.0 * Resources.getSystem().getDisplayMetrics().density * Math.pow(2, atZoom);
		double x = (from.longitude + 180.0) / 360.0 * world + scrollX;
		double sinLat = Math.sin(Math.toRadians(from.latitude));
		double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world + scrollY;
		double lng = x / world * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
		return new LatLng(lat, lng);
	}
}
