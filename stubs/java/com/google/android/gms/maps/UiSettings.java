/*
 * Stand-in for Google Maps' com.google.android.gms.maps.UiSettings (the map renderer is not rebuilt
 * here): the settings are only kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	/**
	 * There are no getters here, unlike the library, so nothing reads these values back.
	 */
	private boolean zoomControlsEnabled = true;
	private boolean myLocationButtonEnabled = true;
	private boolean allGesturesEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}
}
