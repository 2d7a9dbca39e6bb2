/*
 * Plain holder pairing a place name with a Parse geographic point; both fields start null.
 */
package br.com.normerio.Babyzone.model;

import com.parse.ParseGeoPoint;

public class GeocoderResult {
	String sName;
	ParseGeoPoint oGeoPoint;
	
	public String getName() {
		return sName;
	}
	
	public void setName(String sName) {
		this.sName = sName;
	}
	
	public ParseGeoPoint getGeoPoint() {
		return oGeoPoint;
	}
	
	public void setGeoPoint(ParseGeoPoint oGeoPoint) {
		this.oGeoPoint = oGeoPoint;
	}
}
