/*
 * Wraps the Child table on top of a DB base class whose get, insert, update and delete helpers run
 * the actual statements. Reads come back as DBCursor objects over SQL built once from the Columns
 * names. Writes either take ready ContentValues or map a Child model field by field. Deletes and
 * updates address a row by its objectId text key.
 */
package br.com.normerio.Babyzone.database.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;

import br.com.normerio.Babyzone.model.Child;
import br.com.normerio.Babyzone.utils.Utils;

import sete.lib.database.DB;
import sete.lib.database.DBCursor;

public class DBChild extends DB {
	
	/**
	 * Holds the table name and the prebuilt SQL; it is private, so other code reaches the table
	 * only through the methods below.
	 */
	private static class Constants{		
		public static final String TABLE 				= "Child";
		
		public static class SentencesSQL {			
			/**
			 * Renames objectId to _id because Android cursor adapters expect a column with that
			 * name; the other columns keep their own names.
			 */
			public static final String GetALL 			= "SELECT " + Columns.PK + " _id, " 				
					+ Columns.NAME + ", "
					+ Columns.BIRTHDAY + ", "
					+ Columns.GENDER + ", "
					+ Columns.PARENTS
					+ " FROM " + Constants.TABLE;
			
			/**
			 * Same column list as GetALL, with one ? placeholder that getByPk binds to the key.
			 */
			public static final String GetByPk 			= "SELECT " + Columns.PK + " _id, "
					+ Columns.NAME + ", "
					+ Columns.BIRTHDAY + ", "
					+ Columns.GENDER + ", "
					+ Columns.PARENTS
					+ " FROM " + Constants.TABLE 
					+ " WHERE " + Columns.PK + " = ?";
			
			public static final String Count			= "SELECT COUNT(*) FROM " + Constants.TABLE;

			
		}
	}

	public static class Columns{
		public static final String 	PK 				= "objectId";
		public static final String 	PARENTS			= "parents";
		public static final String 	NAME			= "name";
		public static final String	BIRTHDAY		= "birthday";
		public static final String 	GENDER			= "gender";
	}	
	
	public DBChild(Context oContext) {
		super(oContext);
	}

	public DBCursor getAll(){
		return super.get(Constants.SentencesSQL.GetALL);
	}


	public DBCursor getByPk(String pk){
		return super.get(Constants.SentencesSQL.GetByPk, new String[]{pk});
	}
	
	/**
	 * Reads the single COUNT(*) value from column 0, then closes the cursor here so the caller has
	 * nothing to release.
	 */
	public int getCount(){
		final DBCursor oCursor = super.get(Constants.SentencesSQL.Count	, null);
		final int iCount = oCursor.GetInt(0);
		closeCursor(oCursor);
		return iCount;		
	}
    
	
	/**
	 * Maps objectId, gender, birthday and name, but not parents, which the queries read. The
	 * birthday is stored as the number from getTime(), so a null birthday throws
	 * NullPointerException before anything is written. The base class insertOnDuplicateKeyUpdate
	 * decides whether an existing row is replaced.
	 */
	public boolean insertOnDuplicateKeyUpdate(final String objectID, final Child oChild){		
		final ContentValues oContentValues = new ContentValues();		
		oContentValues.put(DBChild.Columns.PK		, Utils.getStringValue(oChild.getObjectId()));
		oContentValues.put(DBChild.Columns.GENDER	, oChild.getGender());
		oContentValues.put(DBChild.Columns.BIRTHDAY	, oChild.getBirthday().getTime());
		oContentValues.put(DBChild.Columns.NAME		, Utils.getStringValue(oChild.getName()));

        return insertOnDuplicateKeyUpdate(Constants.TABLE, oContentValues);
	}
	
	public boolean delete(final String pk) throws SQLException {
        return super.delete(Constants.TABLE, Columns.PK + "=?", new String[]{pk});
	}
	
	public boolean update(final String pk,final ContentValues oContentValues) throws SQLException {
        return super.update(Constants.TABLE, oContentValues , Columns.PK + "=?", new String[]{pk});
	}

    /**
     * Unlike delete, no key filter is given: both the where clause and its arguments are null.
     */
    public boolean deleteAll() throws SQLException {
        return super.delete(Constants.TABLE, null, null);
    }
	
	public boolean insert(final ContentValues oContentValues) throws SQLException {
        return super.insert(Constants.TABLE, oContentValues);
	}
	
	/**
	 * Builds the same values as insertOnDuplicateKeyUpdate but runs a plain insert. A duplicate
	 * objectId is left to the base class and the table's constraints.
	 */
	public boolean insert(final Child oChild) throws SQLException {
		final ContentValues oContentValues = new ContentValues();		
		oContentValues.put(DBChild.Columns.PK		, Utils.getStringValue(oChild.getObjectId()));
		oContentValues.put(DBChild.Columns.GENDER	, oChild.getGender());
		oContentValues.put(DBChild.Columns.BIRTHDAY	, oChild.getBirthday().getTime());
		oContentValues.put(DBChild.Columns.NAME		, Utils.getStringValue(oChild.getName()));

        return super.insert(Constants.TABLE, oContentValues);
	}
	
}
