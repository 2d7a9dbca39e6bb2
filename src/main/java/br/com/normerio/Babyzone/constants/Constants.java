/*
 * Holds app-wide string constants grouped in nested classes and interfaces: the log tag, tab
 * labels, intent-extra keys, a picture URL pattern, Foursquare settings and font file names.
 */
package br.com.normerio.Babyzone.constants;

public class Constants {
	
	public static class Log {	
		/**
		 * Passed as the tag to Log.e by BaseActivity.
		 */
		public static final String TAG = "Babyzone";
	}
	
	public static class Tabs {	
		public static final String LOCAL="Local";
		public static final String NEWS= "News" ;
	}
	
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
	/**
	 * Fields in an interface are implicitly public, static and final, so these read like the class
	 * constants.
	 */
	public interface Foursquare
	{
		String FOUR_SQUARE_OAUTH_TOKEN =  "YOUR_FOURSQUARE_OAUTH_TOKEN";
		String FOUR_SQUARE_CLIENT_ID =  "YOUR_FOURSQUARE_CLIENT_ID";
		String FOUR_SQUARE_CLIENT_SECRET =  "YOUR_FOURSQUARE_CLIENT_SECRET";
		String FOUR_SQUARE_API_VERSION =  "20130815";
	}
	
	public static class Extra
	{
	    /**
	     * Each key's value equals its name, so two keys collide only if their names are the same.
	     */
	    public static final String PLACE = "PLACE";
	    public static final String INITIATED = "INITIATED";
		public static final String PLACE_DESCRIPTION = "PLACE_DESCRIPTION";
		public static final String PLACE_RECREATION = "PLACE_RECREATION";	
		public static final String PLACE_MONITORING = "PLACE_MONITORING";
		public static final String PLACE_CART = "PLACE_CART";
		public static final String PLACE_ARMCHAIR = "PLACE_ARMCHAIR";
		public static final String PLACE_KIDS_CUP = "PLACE_KIDS_CUP";
		public static final String PLACE_EXCHANGER = "PLACE_EXCHANGER";
		public static final String SEARCH_FILTER = "SEARCH_FILTER";
		public static final String PLACE_FS = "PLACE_FS";
		public static final String ID_PLACE = "ID_PLACE";
		public static final String ID_NEWS_CATEGORY = "ID_NEWS_CATEGORY";
		public static final String MY_POSITION = "MY_POSITION";
		public static final String NEW_POSITION = "NEW_POSITION";
		public static final String LOGIN_TO_TITLE = "LOGIN_TO_TITLE";
		public static final String LOGIN_TO_RESULT = "LOGIN_TO_RESULT";
		public static final String LOGIN_TO_DESCRIPTION = "LOGIN_TO_DESCRIPTION";
		public static final String FROM_SHAKING = "FROM_SHAKING";
		public static final String RATE_PLACE = "RATE_PLACE";
		public static final String ID_NEWS = "ID_NEWS";
		public static final String ID_CHILD = "ID_CHILD";
		public static final String REBOOT = "REBOOT";
	}
	
	public static class URL
	{
		/**
		 * Holds one %s, to be filled by String.format, for example with a picture id.
		 */
		public static final String PICTURES = "http://www.photos.example/public/images/%s.jpg";
	}
	
	public interface Fonts 
	{
		String HORATIOD_LIGH = "HoratioD Ligh.TTF";
		String HORATIOD_MEDI = "HoratioD Medi.TTF";
		/**
		 * BaseActivity.setHeader and BaseFragment.setTitle both pass this name to Utils.setFont
		 * with size 24.
		 */
		String HORATIOD_BOLD = "HoratioD Bold.TTF";
		String HORATIO_D_LIGHT="Horatio D Light.ttf";
		String HORATIOB = "HORATIOB.TTF";
		String HORATIOM = "BORATIOM.TTF";
		String HORATIOL = "HORATIOL.TTF";
		String XORATIOB = "XORATIOB.TTF";
		String XORATIOM = "XORATIOM.TTF";
		String XORATIOL = "XORATIOL.TTF";
	}
}
