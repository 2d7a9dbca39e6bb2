/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (the map renderer is
 * not rebuilt here): names the drawable a marker is drawn with.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
