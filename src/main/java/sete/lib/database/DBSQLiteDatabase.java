/*
 * Runs statements against one open SQLiteDatabase handle supplied by DB, reducing each result to a
 * boolean. Each write either joins the caller's transaction or, when the flag says none is active,
 * wraps its single statement in begin, setTransactionSuccessful and end. An exception skips
 * setTransactionSuccessful, so the endTransaction in finally then rolls that statement back.
 */
package sete.lib.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DBSQLiteDatabase
{
	private SQLiteDatabase _dataBase;

	public DBSQLiteDatabase(SQLiteDatabase oDB)
	{
		_dataBase = oDB;
	}

	public DBCursor rawQuery(String sSql, String[] sSelectionArgs)
	{
		return new DBCursor(_dataBase.rawQuery(sSql, sSelectionArgs));
	}

	public boolean delete(String sTableName, String sWhere, String[] sWhereArgs, boolean isTransactionActivate) throws SQLException
	{
		boolean bReturn = false;

		try
		{
			if (! isTransactionActivate)
				_dataBase.beginTransaction();

			// delete returns a count of affected rows and never -1, so this is true even when no
			// row matches; a failure shows up only as an exception.
			bReturn = _dataBase.delete(sTableName, sWhere, sWhereArgs) != -1;

			if (! isTransactionActivate)
				_dataBase.setTransactionSuccessful();
		}
		catch (SQLException SQLEx)
		{
			throw SQLEx;
		}
		finally
		{
			if (! isTransactionActivate)
				_dataBase.endTransaction();
		}

		return bReturn;
	}

	public boolean update(String sTableName, ContentValues oContentValues, String sWhere, String[] sWhereArgs, boolean isTransactionActivate) throws SQLException
	{
		boolean bReturn = false;
		try
		{
			if (! isTransactionActivate)
				_dataBase.beginTransaction();

			// As with delete, the result is a row count, so an update that matches no rows still
			// returns true.
			bReturn = _dataBase.update(sTableName, oContentValues, sWhere, sWhereArgs) != -1;

			if (! isTransactionActivate)
				_dataBase.setTransactionSuccessful();
		}
		catch (SQLException SQLEx)
		{
			throw SQLEx;
		}
		finally
		{
			if (! isTransactionActivate)
				_dataBase.endTransaction();
		}

		return bReturn;
	}

	public boolean insertOnDuplicateKeyUpdate(String sTable, ContentValues oContentValues)
	{
		// CONFLICT_REPLACE deletes the conflicting row and inserts the new one, so any column
		// missing from oContentValues takes its default instead of keeping its old value; -1 means
		// the insert failed.
		return (_dataBase.insertWithOnConflict(sTable, null, oContentValues, SQLiteDatabase.CONFLICT_REPLACE) != -1);
	}

	public boolean insert(String sTableName, ContentValues oContentValues, boolean isTransactionActivate) throws SQLException
	{
		boolean bReturn = false;
		try
		{
			if (! isTransactionActivate)
				_dataBase.beginTransaction();

			// insert catches SQL errors itself and returns -1, so a failed insert normally gives
			// false here rather than throwing.
			bReturn = _dataBase.insert(sTableName, null, oContentValues) != -1;

			if (! isTransactionActivate)
				_dataBase.setTransactionSuccessful();
		}
		catch (SQLException SQLEx)
		{
			throw SQLEx;
		}
		finally
		{
			if (! isTransactionActivate)
				_dataBase.endTransaction();
		}
		return bReturn;
	}

	public DBCursor get(String sSQL, String[] sSelectionArgs)
	{
		DBCursor oReturn = rawQuery(sSQL, sSelectionArgs);

		// A non-empty result is moved to its first row so callers can read at once; an empty
		// cursor stays before its first row.
		if (oReturn != null && oReturn.GetCursor().getCount() > 0)
			oReturn.MoveToFirst();

		return oReturn;
	}
}
