/*
 * Stores places as favorites in the Favorite table and reads them back as DBCursor objects, using
 * SQL strings built once from the Columns names. Every read query returns the same 28 columns in
 * one fixed order: rowid as _id, then 27 place fields starting with objectId. Because of that,
 * code that reads the cursor by position works the same for getAll, getAllMelhores,
 * getAllByCategory and getByPk. Writes either map a Place field by field or take ready
 * ContentValues, and deletes and updates match on the objectId text. Category filtering works only
 * while the placeCategory text written by insert equals the literals in the category queries.
 */
package br.com.normerio.Babyzone.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;

import br.com.normerio.Babyzone.model.Place;
import br.com.normerio.Babyzone.utils.Utils;

import sete.lib.database.DB;
import sete.lib.database.DBCursor;

public class DBFavorite extends DB {

	public static class Constants {		
		public static final String TABLE 				= "Favorite";
		public static class SentencesSQL {			
			/**
			 * Uses the SQLite rowid as the integer _id that Android cursor adapters expect. The
			 * literal isBabyzone differs from Columns.ISBABYZONE only in case, and SQLite matches
			 * column names case-insensitively, so both name the same column.
			 */
			public static final String GetALL 			= "SELECT rowid _id, "
					+ Columns.OBJECTID + ", "
					+ Columns.NAME + ", "
					+ Columns.ADDRESS + ", "
					+ Columns.PHONE + ", "
					+ Columns.SITE + ", "
					+ Columns.SCHEDULE + ", "
					+ Columns.PAYMENTFORM + ", "
					+ Columns.PARKING + ", "
					+ Columns.MONITORIA + ", "
					+ Columns.RECREATION + ", "
					+ Columns.POSITION + ", "
					+ Columns.EXCHANGER + ", "
					+ Columns.ARMCHAIR + ", "
					+ Columns.CART + ", "
					+ Columns.KIDSCUP + ", "
					+ Columns.PICTURE + ", "
					+ Columns.PICTURELEGEND + ", "
					+ Columns.WIFI + ", "
					+ Columns.DESCRIPTIONPLACE + ", "
					+ Columns.CATEGORY + ", "
					+ Columns.VALUE + ", "
					+ "isBabyzone, "
					+ Columns.PRICE + ", "
					+ Columns.ISAPPROVED + ", "
					+ Columns.PLACECATEGORY + ", " 
					+ Columns.PLACECITY + ", "
					+ Columns.FSID
					+ " FROM " + Constants.TABLE;
			
			/**
			 * Same columns as GetALL, ordered by value from highest to lowest; for example, values
			 * 4.5, 3.0 and 5.0 come back as 5.0, 4.5, 3.0.
			 */
			public static final String GetALL_MELHORES = "SELECT rowid _id, "
					+ Columns.OBJECTID + ", "
					+ Columns.NAME + ", "
					+ Columns.ADDRESS + ", "
					+ Columns.PHONE + ", "
					+ Columns.SITE + ", "
					+ Columns.SCHEDULE + ", "
					+ Columns.PAYMENTFORM + ", "
					+ Columns.PARKING + ", "
					+ Columns.MONITORIA + ", "
					+ Columns.RECREATION + ", "
					+ Columns.POSITION + ", "
					+ Columns.EXCHANGER + ", "
					+ Columns.ARMCHAIR + ", "
					+ Columns.CART + ", "
					+ Columns.KIDSCUP + ", "
					+ Columns.PICTURE + ", "
					+ Columns.PICTURELEGEND + ", "
					+ Columns.WIFI + ", "
					+ Columns.DESCRIPTIONPLACE + ", "
					+ Columns.CATEGORY + ", "
					+ Columns.VALUE + ", "
					+ "isBabyzone, "
					+ Columns.PRICE + ", "
					+ Columns.ISAPPROVED + ", "
					+ Columns.PLACECATEGORY + ", " 
					+ Columns.PLACECITY + ", "
					+ Columns.FSID
					+ " FROM " + Constants.TABLE+" ORDER BY " + Columns.VALUE + " desc";
			
			/**
			 * Filters on the exact text 'Restaurantes'. SQLite's default comparison is
			 * case-sensitive, so a row matches only if insert stored that text from
			 * getPlaceCategory().getName() with the same spelling and case.
			 */
			public static final String GetALL_RESTAURANT 			= "SELECT rowid _id, "
					+ Columns.OBJECTID + ", "
					+ Columns.NAME + ", "
					+ Columns.ADDRESS + ", "
					+ Columns.PHONE + ", "
					+ Columns.SITE + ", "
					+ Columns.SCHEDULE + ", "
					+ Columns.PAYMENTFORM + ", "
					+ Columns.PARKING + ", "
					+ Columns.MONITORIA + ", "
					+ Columns.RECREATION + ", "
					+ Columns.POSITION + ", "
					+ Columns.EXCHANGER + ", "
					+ Columns.ARMCHAIR + ", "
					+ Columns.CART + ", "
					+ Columns.KIDSCUP + ", "
					+ Columns.PICTURE + ", "
					+ Columns.PICTURELEGEND + ", "
					+ Columns.WIFI + ", "
					+ Columns.DESCRIPTIONPLACE + ", "
					+ Columns.CATEGORY + ", "
					+ Columns.VALUE + ", "
					+ "isBabyzone, "
					+ Columns.PRICE + ", "
					+ Columns.ISAPPROVED + ", "
					+ Columns.PLACECATEGORY + ", " 
					+ Columns.PLACECITY + ", "
					+ Columns.FSID
					+ " FROM " + Constants.TABLE+" WHERE " + Columns.PLACECATEGORY +" = 'Restaurantes'";
			
			/**
			 * Same filter shape as GetALL_RESTAURANT, with the text 'Passeios'.
			 */
			public static final String GetALL_PASSEIOS 			= "SELECT rowid _id, "
					+ Columns.OBJECTID + ", "
					+ Columns.NAME + ", "
					+ Columns.ADDRESS + ", "
					+ Columns.PHONE + ", "
					+ Columns.SITE + ", "
					+ Columns.SCHEDULE + ", "
					+ Columns.PAYMENTFORM + ", "
					+ Columns.PARKING + ", "
					+ Columns.MONITORIA + ", "
					+ Columns.RECREATION + ", "
					+ Columns.POSITION + ", "
					+ Columns.EXCHANGER + ", "
					+ Columns.ARMCHAIR + ", "
					+ Columns.CART + ", "
					+ Columns.KIDSCUP + ", "
					+ Columns.PICTURE + ", "
					+ Columns.PICTURELEGEND + ", "
					+ Columns.WIFI + ", "
					+ Columns.DESCRIPTIONPLACE + ", "
					+ Columns.CATEGORY + ", "
					+ Columns.VALUE + ", "
					+ "isBabyzone, "
					+ Columns.PRICE + ", "
					+ Columns.ISAPPROVED + ", "
					+ Columns.PLACECATEGORY + ", " 
					+ Columns.PLACECITY + ", "
					+ Columns.FSID
					+ " FROM " + Constants.TABLE+" WHERE " + Columns.PLACECATEGORY +" = 'Passeios'";
			
			/**
			 * The accented literal must match the stored text exactly, so a row stored as 'Hoteis'
			 * without the accent is not returned.
			 */
			public static final String GetALL_HOTEIS 			= "SELECT rowid _id, "
					+ Columns.OBJECTID + ", "
					+ Columns.NAME + ", "
					+ Columns.ADDRESS + ", "
					+ Columns.PHONE + ", "
					+ Columns.SITE + ", "
					+ Columns.SCHEDULE + ", "
					+ Columns.PAYMENTFORM + ", "
					+ Columns.PARKING + ", "
					+ Columns.MONITORIA + ", "
					+ Columns.RECREATION + ", "
					+ Columns.POSITION + ", "
					+ Columns.EXCHANGER + ", "
					+ Columns.ARMCHAIR + ", "
					+ Columns.CART + ", "
					+ Columns.KIDSCUP + ", "
					+ Columns.PICTURE + ", "
					+ Columns.PICTURELEGEND + ", "
					+ Columns.WIFI + ", "
					+ Columns.DESCRIPTIONPLACE + ", "
					+ Columns.CATEGORY + ", "
					+ Columns.VALUE + ", "
					+ "isBabyzone, "
					+ Columns.PRICE + ", "
					+ Columns.ISAPPROVED + ", "
					+ Columns.PLACECATEGORY + ", " 
					+ Columns.PLACECITY + ", "
					+ Columns.FSID
					+ " FROM " + Constants.TABLE+" WHERE " + Columns.PLACECATEGORY +" = 'Hotéis'";
			
			/**
			 * Same filter shape as GetALL_RESTAURANT, with the text 'Shoppings'.
			 */
			public static final String GetALL_SHOPPING 			= "SELECT rowid _id, "
					+ Columns.OBJECTID + ", "
					+ Columns.NAME + ", "
					+ Columns.ADDRESS + ", "
					+ Columns.PHONE + ", "
					+ Columns.SITE + ", "
					+ Columns.SCHEDULE + ", "
					+ Columns.PAYMENTFORM + ", "
					+ Columns.PARKING + ", "
					+ Columns.MONITORIA + ", "
					+ Columns.RECREATION + ", "
					+ Columns.POSITION + ", "
					+ Columns.EXCHANGER + ", "
					+ Columns.ARMCHAIR + ", "
					+ Columns.CART + ", "
					+ Columns.KIDSCUP + ", "
					+ Columns.PICTURE + ", "
					+ Columns.PICTURELEGEND + ", "
					+ Columns.WIFI + ", "
					+ Columns.DESCRIPTIONPLACE + ", "
					+ Columns.CATEGORY + ", "
					+ Columns.VALUE + ", "
					+ "isBabyzone, "
					+ Columns.PRICE + ", "
					+ Columns.ISAPPROVED + ", "
					+ Columns.PLACECATEGORY + ", " 
					+ Columns.PLACECITY + ", "
					+ Columns.FSID
					+ " FROM " + Constants.TABLE+" WHERE " + Columns.PLACECATEGORY +" = 'Shoppings'";
		
			/**
			 * Same column list as GetALL, with one ? placeholder that getByPk binds to objectId;
			 * rowid is still returned as _id.
			 */
			public static final String GetByPk 			= "SELECT rowid _id, "
					+ Columns.OBJECTID + ", "
					+ Columns.NAME + ", "
					+ Columns.ADDRESS + ", "
					+ Columns.PHONE + ", "
					+ Columns.SITE + ", "
					+ Columns.SCHEDULE + ", "
					+ Columns.PAYMENTFORM + ", "
					+ Columns.PARKING + ", "
					+ Columns.MONITORIA + ", "
					+ Columns.RECREATION + ", "
					+ Columns.POSITION + ", "
					+ Columns.EXCHANGER + ", "
					+ Columns.ARMCHAIR + ", "
					+ Columns.CART + ", "
					+ Columns.KIDSCUP + ", "
					+ Columns.PICTURE + ", "
					+ Columns.PICTURELEGEND + ", "
					+ Columns.WIFI + ", "
					+ Columns.DESCRIPTIONPLACE + ", "					
					+ Columns.CATEGORY + ", "
					+ Columns.VALUE + ", "					
					+ "isBabyzone, "
					+ Columns.PRICE + ", "
					+ Columns.ISAPPROVED + ", "
					+ Columns.PLACECATEGORY + ", " 
					+ Columns.PLACECITY + ", "
					+ Columns.FSID
					+ " FROM " + Constants.TABLE 
					+ " WHERE " + Columns.OBJECTID + " = ?";
			
		}
	}

	/**
	 * Holds the names shared by the queries and the writes. Renaming a constant changes every
	 * statement built from it, and each statement must still match the table schema.
	 */
	public static class Columns{
		public static final String 	OBJECTID 			= "objectId";
		public static final String 	NAME		 		= "name";
		public static final String	ADDRESS				= "address";
		public static final String	PHONE				= "phone";
		public static final String	SITE				= "site";
		public static final String	SCHEDULE			= "schedule";
		public static final String 	PAYMENTFORM			= "paymentForm";
		public static final String 	PARKING				= "parking";
		public static final String 	MONITORIA			= "monitoria";
		public static final String 	RECREATION			= "recreation";
		public static final String 	POSITION			= "position";
		public static final String 	EXCHANGER			= "exchanger";
		public static final String 	ARMCHAIR			= "armchair";
		public static final String 	CART				= "cart";
		public static final String 	KIDSCUP				= "kidscup";
		public static final String 	PICTURE				= "picture";
		public static final String 	PICTURELEGEND		= "pictureLegend";
		public static final String 	WIFI				= "wifi";
		public static final String 	DESCRIPTIONPLACE	= "descriptionPlace";
		public static final String 	CATEGORY			= "category";
		public static final String 	VALUE				= "value";
		/**
		 * Only the insert mapping uses this constant; the queries spell the same column as
		 * isBabyzone.
		 */
		public static final String 	ISBABYZONE			= "isBabyZone";
		public static final String 	PRICE				= "price";
		public static final String 	ISAPPROVED			= "isApproved";
		public static final String 	PLACECATEGORY		= "placeCategory";
		public static final String 	PLACECITY			= "placeCity";
		public static final String 	FSID				= "fsId";
	}
	
	public DBFavorite(Context oContext) {
		super(oContext);
	}
	
	
	/**
	 * Runs GetALL with no filter or ordering; the caller owns the returned cursor.
	 */
	public DBCursor getAll(){
		return super.get(Constants.SentencesSQL.GetALL);
	}
	
	/**
	 * Returns every favorite ordered by value descending, through GetALL_MELHORES.
	 */
	public DBCursor getAllMelhores(){
		return super.get(Constants.SentencesSQL.GetALL_MELHORES);
	}
	
	/**
	 * Picks one prebuilt query per enum constant. A null cat throws NullPointerException at the
	 * switch, and a constant without a case would leave the result null.
	 */
	public DBCursor getAllByCategory(Category cat){
		DBCursor oReturn = null;
		switch (cat) {
		case RESTAURANTES:
			oReturn = super.get(Constants.SentencesSQL.GetALL_RESTAURANT);
			break;
		case PASSEIOS:
			oReturn = super.get(Constants.SentencesSQL.GetALL_PASSEIOS);
			break;
		case HOTEIS:
			oReturn = super.get(Constants.SentencesSQL.GetALL_HOTEIS);
			break;
		case SHOPPING:
			oReturn = super.get(Constants.SentencesSQL.GetALL_SHOPPING);
			break;
		}
		
		return oReturn;
	}

	/**
	 * Binds pk to the single placeholder of GetByPk, so the key is never spliced into the SQL
	 * text.
	 */
	public DBCursor getByPk(String pk){
		return super.get(Constants.SentencesSQL.GetByPk, new String[]{pk});
	}
	
	
	public boolean delete(final String pk) throws SQLException {
        // Formats the clause as "objectId = ?" and binds pk as its argument.
        return super.delete(Constants.TABLE, String.format("%s = ?", Columns.OBJECTID ), new String[]{pk});
	}

    public boolean deleteAll() throws SQLException {
        // Removes rows whose objectId is not '-'. A NULL objectId makes the comparison NULL in
        // SQL, so such rows stay, as does any row whose objectId is exactly '-'.
        return super.delete(Constants.TABLE, String.format("%s != ?", Columns.OBJECTID ), new String[]{"-"});
    }

    /**
     * Only the columns present in oContentValues change, on rows whose objectId equals pk.
     */
    public boolean update(final String pk,final ContentValues oContentValues) throws SQLException {
        return super.update(Constants.TABLE, oContentValues , Columns.OBJECTID + "=?", new String[]{pk});
	}

	public boolean insert(final ContentValues oContentValues) throws SQLException {
        return super.insert(Constants.TABLE, oContentValues);
	}


	
	/**
	 * Passes most text fields through Utils.getStringValue before storing them. Picture,
	 * isBabyzone and isApproved go in as Place returns them, and value goes through
	 * Utils.getDoubleValue.
	 */
	public boolean insert(final Place oPlace) throws SQLException {
        final ContentValues oContentValues = new ContentValues();

        oContentValues.put(Columns.OBJECTID	        ,   Utils.getStringValue(oPlace.getObjectId()));
        oContentValues.put(Columns.NAME	            ,   Utils.getStringValue(oPlace.getName()));
        oContentValues.put(Columns.ADDRESS	        ,   Utils.getStringValue(oPlace.getAddress()));
        oContentValues.put(Columns.PHONE	        ,   Utils.getStringValue(oPlace.getPhone()));
        oContentValues.put(Columns.SITE	            ,   Utils.getStringValue(oPlace.getSite()));
        oContentValues.put(Columns.SCHEDULE	        ,   Utils.getStringValue(oPlace.getSchedule()));
        oContentValues.put(Columns.PAYMENTFORM	    ,   Utils.getStringValue(oPlace.getPaymentForm()));
        oContentValues.put(Columns.PARKING	        ,   Utils.getStringValue(oPlace.getParking()));
        oContentValues.put(Columns.MONITORIA	    ,   Utils.getStringValue(oPlace.getMonitoria()));
        oContentValues.put(Columns.RECREATION	    ,   Utils.getStringValue(oPlace.getRecreation()));
        // Stores the position as one text value 'latitude,longitude'; for example, -23.5 and -46.6
        // become '-23.5,-46.6'. When there is no position, the column is left out of the insert.
        if(oPlace.getPosition() != null)
        	oContentValues.put(Columns.POSITION	            ,   String.format("%s,%s", String.valueOf(oPlace.getPosition().getLatitude()), String.valueOf(oPlace.getPosition().getLongitude())));
        oContentValues.put(Columns.EXCHANGER	    ,   Utils.getStringValue(oPlace.getExchanger()));
        oContentValues.put(Columns.ARMCHAIR	        ,   Utils.getStringValue(oPlace.getArmchair()));
        oContentValues.put(Columns.CART	            ,   Utils.getStringValue(oPlace.getCart()));
        oContentValues.put(Columns.KIDSCUP	        ,   Utils.getStringValue(oPlace.getKidscup()));
        oContentValues.put(Columns.PICTURE	        ,   oPlace.getPicture());
        oContentValues.put(Columns.PICTURELEGEND	,   Utils.getStringValue(oPlace.getPictureLegend()));
        oContentValues.put(Columns.WIFI	            ,   Utils.getStringValue(oPlace.getWifi()));
        oContentValues.put(Columns.DESCRIPTIONPLACE	,   Utils.getStringValue(oPlace.getDescriptionPlace()));
        oContentValues.put(Columns.CATEGORY	        ,   Utils.getStringValue(oPlace.getCategory()));
        oContentValues.put(Columns.VALUE            ,   Utils.getDoubleValue(oPlace.getValue()));
        oContentValues.put(Columns.ISBABYZONE       ,   oPlace.getIsBabyzone());
        oContentValues.put(Columns.PRICE            ,   Utils.getStringValue(oPlace.getPrice()));
        oContentValues.put(Columns.ISAPPROVED       ,   oPlace.getIsApproved());
        // Has no null guard, so a Place without a category throws NullPointerException. The stored
        // name is the text the category queries compare against.
        oContentValues.put(Columns.PLACECATEGORY    ,   oPlace.getPlaceCategory().getName());
        oContentValues.put(Columns.PLACECITY        ,   Utils.getStringValue(oPlace.getPlaceCity()));
        oContentValues.put(Columns.FSID             ,   Utils.getStringValue(oPlace.getFSId()));

		return super.insert(Constants.TABLE, oContentValues);
	}
	
	/**
	 * This enum only chooses which query getAllByCategory runs. The category names stored in the
	 * table are separate string literals in the SQL above.
	 */
	public enum Category {
	    /**
	     * Each constant has its own case in getAllByCategory, so a new constant also needs a query
	     * and a case there.
	     */
	    RESTAURANTES,
	    PASSEIOS,
	    HOTEIS,
	    SHOPPING
	}
}
