/*
 * Builds the request URL from the configured API base plus the address, URL-encoded as UTF-8. It
 * reads the JSON reply and keeps only the first result's formatted address and coordinates. Any
 * failure, whether network, HTTP status or JSON shape, falls into the empty catch and yields null.
 */
package br.com.normerio.Babyzone.utils;

import br.com.normerio.Babyzone.ApplicationGoogleAnalytics;
import br.com.normerio.Babyzone.R;
import br.com.normerio.Babyzone.model.GeocoderResult;

import com.parse.ParseGeoPoint;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Finds the position of an address through the geocoding web API. Blocks, so it runs on the
 * caller's background thread.
 */
public class Geocoder {

	/**
	 * Returns null when nothing is found or the call fails.
	 */
	public GeocoderResult geocode(String sAddress) {
		GeocoderResult oReturn = null;

		try {
			// Needs the Application instance set in onCreate. Encoding turns spaces into '+' and
			// commas into %2C, so "Rua A, 1" is sent as Rua+A%2C+1.
			URL oUrl = new URL(ApplicationGoogleAnalytics.getInstance().getString(R.string.google_api_url)
					+ "/maps/api/geocode/json?sensor=false&language=pt-BR&address=" + URLEncoder.encode(sAddress, "utf8"));
			HttpURLConnection oConnection = (HttpURLConnection) oUrl.openConnection();
			// An error status makes getInputStream throw, so that case also ends as null.
			InputStream oStream = oConnection.getInputStream();
			JSONObject oJson = new JSONObject(Utils.convertStreamToString(oStream));
			oConnection.disconnect();

			// An empty results list is not treated as an error; it also returns null.
			if (oJson.getJSONArray("results").length() > 0) {
				JSONObject oResult = oJson.getJSONArray("results").getJSONObject(0);
				JSONObject oLocation = oResult.getJSONObject("geometry").getJSONObject("location");

				oReturn = new GeocoderResult();
				oReturn.setName(oResult.getString("formatted_address"));
				oReturn.setGeoPoint(new ParseGeoPoint(oLocation.getDouble("lat"), oLocation.getDouble("lng")));
			}
		} catch (Exception e) {
		}

		return oReturn;
	}
}
