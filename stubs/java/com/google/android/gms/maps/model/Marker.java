/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (the map renderer is not
 * rebuilt here): a marker kept by the map with its id ("m0", "m1", ...), position, title, snippet
 * and icon.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final String id;
	private LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
