/*
 * Typed wrapper over the Parse class Place, where most getters and setters read or write one named
 * field of the stored object. It also keeps a local Bitmap that is never put into the Parse
 * object, and it resolves its placeCategory pointer. It starts background queries for the place's
 * valorations and visible comments, reporting through Ivaloration and Icomment. compareTo orders
 * places by the integer part of value, highest first.
 */
package br.com.normerio.Babyzone.model;

import android.graphics.Bitmap;

import br.com.normerio.Babyzone.fragment.PlaceFragment;
import br.com.normerio.Babyzone.model.interfaces.Icomment;
import br.com.normerio.Babyzone.model.interfaces.Ivaloration;
import br.com.normerio.Babyzone.utils.Utils;

import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

@ParseClassName("Place")
public class Place extends ParseObject implements Comparable<Place>{

	public ParseGeoPoint getPosition() {
		return super.getParseGeoPoint("position");
	}

	public void setPosition(ParseGeoPoint oGeoPoint) {
		super.put("position", oGeoPoint);
	}
    
	public String getName() {
		return super.getString("name");
	}

	public void setName(String sName) {
		super.put("name", sName);
	}
	
	public String getCity() {
		return super.getString("city");
	}

	public void setCity(String sCity) {
		super.put("city", sCity);
	}
	
	public String getAddress() {
		return super.getString("address");
	}

	public void setAddress(String sAddress) {
		super.put("address", sAddress);
	}
	
	public String getPhone() {
		return super.getString("phone");
	}

	public void setPhone(String sPhone) {
		super.put("phone", sPhone);
	}
    
	public String getSite() {
		return super.getString("site");
	}

	public void setSite(String sSite) {
		super.put("site", sSite);
	}
	
	public String getSchedule() {
		return super.getString("schedule");
	}

	public void setSchedule(String sSchedule) {
		super.put("schedule", sSchedule);
	}
	
	public String getPaymentForm() {
		return super.getString("paymentForm");
	}

	public void setPaymentForm(String sPaymentForm) {
		super.put("paymentForm", sPaymentForm);
	}
	
	public String getParking() {
		return super.getString("parking");
	}

	public void setParking(String sParking) {
		super.put("parking", sParking);
	}
	
	public String getDescriptionPlace() {
		return super.getString("descriptionPlace");
	}

	public void setDescriptionPlace(String sDescriptionPlace) {
		super.put("descriptionPlace", sDescriptionPlace);
	}
	
	public String getMonitoria() {
		return super.getString("monitoria");
	}

	public void setMonitoria(String sMonitoria) {
		super.put("monitoria", sMonitoria);
	}
	
	public String getRecreation() {
		return super.getString("recreation");
	}

	public void setRecreation(String sRecreation) {
		super.put("recreation", sRecreation);
	}
	
	public String getExchanger() {
		return super.getString("exchanger");
	}

	public void setExchanger(String sExchanger) {
		super.put("exchanger", sExchanger);
	}
	
	public String getArmchair() {
		return super.getString("armchair");
	}

	public void setArmchair(String sArmchair) {
		super.put("armchair", sArmchair);
	}
	
	public String getCart() {
		return super.getString("cart");
	}

	public void setCart(String sCart) {
		super.put("cart", sCart);
	}
	
	public String getKidscup() {
		return super.getString("kidscup");
	}

	public void setKidscup(String sKidscup) {
		super.put("kidscup", sKidscup);
	}

	public String getPicture() {
		return super.getString("picture");
	}

	public void setPicture(String sPicture) {
		super.put("picture", sPicture);
	}
	
	public String getPictureLegend() {
		return super.getString("pictureLegend");
	}

	public void setPictureLegend(String sPictureLegend) {
		super.put("pictureLegend", sPictureLegend);
	}

	/**
	 * Stored as a Number; compareTo relies on it being set on both places.
	 */
	public Number getValue() {
		return super.getNumber("value");
	}

	public void setValue(Number nValue) {
		super.put("value", nValue);
	}
	
	public String getWifi() {
		return super.getString("wifi");
	}

	public void setWifi(String sWifi) {
		super.put("wifi", sWifi);
	}
	
	public String getCategory() {
		return super.getString("category");
	}

	public void setCategory(String sCategory) {
		super.put("category", sCategory);
	}

	/**
	 * Parse getBoolean gives false when the field is absent, as it does for isApproved.
	 */
	public boolean getIsBabyzone() {
		return super.getBoolean("isBabyzone");
	}

	public void setIsBabyzone(boolean bIsBabyzone) {
		super.put("isBabyzone", bIsBabyzone);
	}
	
	public String getPrice() {
		return super.getString("price");
	}

	public void setPrice(String sPrice) {
		super.put("price", sPrice);
	}
	
	/**
	 * Held in this Java object only and never written with put, so saving or fetching the place
	 * does not carry the bitmap.
	 */
	public Bitmap getBitmapPicture() {
		return _bitmapPicture;
	}

	public void setBitmapPicture(Bitmap bmPicture) {
		_bitmapPicture = bmPicture;
	}
	
	public boolean getIsApproved() {
		return super.getBoolean("isApproved");
	}

	public void setIsApproved(boolean bIsApproved) {
		super.put("isApproved", bIsApproved);
	}
	
	/**
	 * Takes any ParseObject, but getPlaceCategory casts the stored value to PlaceCategory, so it
	 * should be a PlaceCategory.
	 */
	public void setPlaceCategory(ParseObject oPlaceCategory) {
		super.put("placeCategory", oPlaceCategory);
	}
	
	public PlaceCategory getPlaceCategory() {
	    PlaceCategory oPC = null;
	    
	    try {
	        // fetchIfNeeded loads the category's data on the calling thread when it has not been
	        // fetched yet. A missing pointer or a failed fetch ends in the catch, and the method
	        // returns null.
	        oPC = (PlaceCategory) super.getParseObject("placeCategory").fetchIfNeeded();
        } catch (Exception Ex) {
        }

		return oPC;
	}
	
	public String getPlaceCity() {
		return super.getString("placeCity");
	}

	public void setPlaceCity(String sPlaceCity) {
		super.put("placeCity", sPlaceCity);
	}
	
	/**
	 * True when at least one of seven text fields of the place held in PlaceFragment.place is
	 * non-empty after Utils.getStringValue. For example, only a phone number set gives true, and
	 * all seven empty gives false.
	 */
	public boolean hasDetail(){
	    boolean bResult = false;
	    
	    bResult |= !Utils.getStringValue(PlaceFragment.place.getPhone()).contentEquals("");
	    bResult |= !Utils.getStringValue(PlaceFragment.place.getSite()).contentEquals("");
	    bResult |= !Utils.getStringValue(PlaceFragment.place.getSchedule()).contentEquals("");
	    bResult |= !Utils.getStringValue(PlaceFragment.place.getPaymentForm()).contentEquals("");
	    bResult |= !Utils.getStringValue(PlaceFragment.place.getParking()).contentEquals("");
	    bResult |= !Utils.getStringValue(PlaceFragment.place.getPrice()).contentEquals("");
	    bResult |= !Utils.getStringValue(PlaceFragment.place.getWifi()).contentEquals("");
	    
	    return bResult;
	}
	
	public String getFSId() {
		return super.getString("fsId");
	}

	public void setFSId(String sFSId) {
		super.put("fsId", sFSId);
	}
	
	/**
	 * countComments is a stored number read as written; nothing here recomputes it from the
	 * comment queries.
	 */
	public Number getCountComments() {
	    return super.getNumber("countComments");
	}
	
	public void setCountComments(Number nCountComments) {
	    super.put("countComments", nCountComments);
	}
    
    public void getValorations(final Ivaloration oIvaloration) {
    	ParseQuery<Valoration> oParseQuery = ParseQuery.getQuery(Valoration.class);
    	// Matches every Valoration whose place pointer is this object, with no ordering or
    	// visibility filter.
    	oParseQuery.whereEqualTo("place", this);

    	oParseQuery.findInBackground(new FindCallback<Valoration>() {
    		public void done(List<Valoration> lstValorations, ParseException Ex) {
    			// The list is passed on without checking Ex, so the callback runs on failure too.
    			oIvaloration.valorationsResult(lstValorations);
    		}
    	});
    }
    
    public void getComments(final Icomment oIcomment) {
    	ParseQuery<Comment> oParseQuery = ParseQuery.getQuery(Comment.class);
    	oParseQuery.whereEqualTo("place", this);
    	// Only comments flagged visible are returned, newest first.
    	oParseQuery.whereEqualTo("visible", true);
    	oParseQuery.orderByDescending("createdAt");
    	  	
    	oParseQuery.findInBackground(new FindCallback<Comment>() {
    		public void done(List<Comment> lstComments, ParseException Ex) {
    			// On failure the callback is not called at all.
    			if (Ex == null) {
    				oIcomment.commentsResult(lstComments);
    			}
    		}
    	});
    }
    
    private Bitmap _bitmapPicture;

	@Override
	public int compareTo(Place another) {
		// intValue drops fractions, so values 4.7 and 4.2 both become 4 and compare as equal.
		Integer valLeft = getValue().intValue();
		Integer valRight = another.getValue().intValue();
		// Comparing right against left sorts descending: this 3 against another 5 gives 1, placing
		// this after.
		int i = valRight.compareTo(valLeft);
		// Equal values give 1 rather than 0, so no two places ever compare as equal; 4 against 4
		// yields 1 in both directions.
		return (i == 0) ? 1 : i;
	}
}
