/*
 * Builds a flat, serializable venue record from a Foursquare venue JSON object parsed with Gson.
 * The constructor copies selected members through getString, which turns absent or JSON null
 * members into null. Some of these members are nested in location, contact, hours, price,
 * categories, bestPhoto and the attribute groups. Fields that are not found keep their defaults,
 * null for text and -1 for coordinates, and every field can later be replaced through its setter.
 */
package br.com.normerio.Babyzone.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class FQPlace implements Serializable {
	private String sName;
	private String sAddress;
	private String sUrl;
	private String sPhone;
	private String sSite;
	private String sSchedule;
	private String sPayment;
	private String sDescription;
	private String sValue;
	private String sId;
	private String sWifi;
	private String sCat;
	private String sCity;
	/**
	 * -1 stays when the location lacks this coordinate.
	 */
	private double lat = -1;
	private double lng = -1;

	/**
	 * Fills the fields from a Foursquare venue. A null venue, or a missing member, leaves the
	 * field at its default.
	 */
	public FQPlace(JsonObject oVenue) {
		if (oVenue == null) return;

		sId = getString(oVenue, "id");
		sName = getString(oVenue, "name");
		sSite = getString(oVenue, "url");
		sDescription = getString(oVenue, "description");

		// Gson returns null for an absent member here, which the check below relies on.
		JsonObject oLocation = oVenue.getAsJsonObject("location");
		if (oLocation != null) {
			sAddress = getString(oLocation, "address");
			sCity = getString(oLocation, "city");
			if (oLocation.has("lat")) lat = oLocation.get("lat").getAsDouble();
			if (oLocation.has("lng")) lng = oLocation.get("lng").getAsDouble();
		}

		// Each nested object is read only when present; a present object without the member still
		// yields null.
		if (oVenue.has("contact")) sPhone = getString(oVenue.getAsJsonObject("contact"), "formattedPhone");
		if (oVenue.has("hours")) sSchedule = getString(oVenue.getAsJsonObject("hours"), "status");
		if (oVenue.has("price")) sValue = getString(oVenue.getAsJsonObject("price"), "message");
		// Only the first category's name is kept; an empty array leaves sCat null.
		if (oVenue.has("categories") && oVenue.getAsJsonArray("categories").size() > 0)
			sCat = getString(oVenue.getAsJsonArray("categories").get(0).getAsJsonObject(), "name");

		if (oVenue.has("bestPhoto")) {
			JsonObject oPhoto = oVenue.getAsJsonObject("bestPhoto");
			// The photo URL joins prefix, the size word original and suffix, e.g. prefix P/ and
			// suffix /x.jpg give P/original/x.jpg.
			sUrl = getString(oPhoto, "prefix") + "original" + getString(oPhoto, "suffix");
		}

		// Payment and wifi come as the summaries of the venue's attribute groups.
		if (oVenue.has("attributes")) {
			// Once attributes is present, its groups array is iterated directly, so each group
			// must be a JSON object.
			for (JsonElement oGroup : oVenue.getAsJsonObject("attributes").getAsJsonArray("groups")) {
				String sType = getString(oGroup.getAsJsonObject(), "type");
				// If two groups share a type, the later summary wins.
				if ("payments".equals(sType)) sPayment = getString(oGroup.getAsJsonObject(), "summary");
				if ("wifi".equals(sType)) sWifi = getString(oGroup.getAsJsonObject(), "summary");
			}
		}
	}

	private static String getString(JsonObject oObject, String sMember) {
		// A member holding an object rather than a primitive makes getAsString throw, so only
		// scalar members should be read this way.
		return oObject.has(sMember) && !oObject.get(sMember).isJsonNull() ? oObject.get(sMember).getAsString() : null;
	}

	public String getName() {
		return sName;
	}

	public void setName(String sName) {
		this.sName = sName;
	}

	public String getAddress() {
		return sAddress;
	}

	public void setAddress(String sAddress) {
		this.sAddress = sAddress;
	}

	public String getUrl() {
		return sUrl;
	}

	public void setUrl(String sUrl) {
		this.sUrl = sUrl;
	}

	public String getPhone() {
		return sPhone;
	}

	public void setPhone(String sPhone) {
		this.sPhone = sPhone;
	}

	public String getSite() {
		return sSite;
	}

	public void setSite(String sSite) {
		this.sSite = sSite;
	}

	public String getSchedule() {
		return sSchedule;
	}

	public void setSchedule(String sSchedule) {
		this.sSchedule = sSchedule;
	}

	public String getPayment() {
		return sPayment;
	}

	public void setPayment(String sPayment) {
		this.sPayment = sPayment;
	}

	public String getDescription() {
		return sDescription;
	}

	public void setDescription(String sDescription) {
		this.sDescription = sDescription;
	}

	public String getValue() {
		return sValue;
	}

	public void setValue(String sValue) {
		this.sValue = sValue;
	}

	public String getWifi() {
		return sWifi;
	}

	public void setWifi(String sWifi) {
		this.sWifi = sWifi;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getId() {
		return sId;
	}

	public void setId(String sId) {
		this.sId = sId;
	}

	public String getCat() {
		return sCat;
	}

	public void setCat(String sCat) {
		this.sCat = sCat;
	}
	
	public String getCity() {
        return sCity;
    }

    public void setCity(String sCity) {
        this.sCity = sCity;
    }
}
