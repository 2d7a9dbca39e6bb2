/*
 * Data-access front end over a bundled SQLite file. Each query or write opens the database through
 * OpenDataHelper, wraps the raw handle in DBSQLiteDatabase, delegates to it, and closes the
 * database again unless a transaction begun through this class is active. Writes log an
 * SQLException and then rethrow it, while get logs any exception and returns null instead. A
 * transaction starts with one of the beginTransaction overloads and ends with
 * setTransactionSuccessful, which commits and closes. Between those two calls the handle stays
 * open, and each write skips its own inner transaction.
 */
package sete.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteTransactionListener;
import android.util.Log;

public class DB extends OpenDataHelper
{
	/**
	 * Wrapper around the currently open handle; it is replaced on every call to open, so a
	 * reference held across a close points at a closed database.
	 */
	private DBSQLiteDatabase _dbSQLiteDatabase;

	public static class estado
	{
		public static final String activo = "1";
		public static final String inactivo = "0";
	}

	public DB(Context oContext)
	{
		super(oContext);
		// The superclass constructor has already run getDB, which copies the bundled file into
		// place if needed; this call builds the wrapper that the query and write methods use.
		open();
	}

	public void open() throws SQLException
	{
		// While a transaction begun through this class is active, its handle stays open and is the
		// one wrapped, so that later calls join the same transaction.
		if (super.getIsTransactionActivate())
		{
			_dbSQLiteDatabase = new DBSQLiteDatabase(_dataBase);
			return;
		}
		close();
		super.openDataBase();
		// getDB checks that the file exists and reopens it, so the handle wrapped here is a fresh
		// one and not the one opened on the line above.
		_dbSQLiteDatabase = new DBSQLiteDatabase(getDB());
	}

	@Override
	public void close()
	{
		super.close();
	}

	public DBCursor get(String sSQL)
	{
		return get(sSQL, null);
	}

	/**
	 * Any failure is logged and gives null, so callers must check the result; a non-empty result
	 * comes back already positioned on its first row.
	 */
	public DBCursor get(String sSQL, String[] sSelectionArgs)
	{
		DBCursor oReturn = null;

		try
		{
			open();
			oReturn = _dbSQLiteDatabase.get(sSQL, sSelectionArgs);
		}
		catch (Exception e)
		{
			Log.println(Log.ERROR, "DB", e.toString());
		}
		finally
		{
			if (! super.getIsTransactionActivate())
				close();
		}
		return oReturn;
	}

	public enum Order
	{
		ASC, DESC
	}

	/**
	 * sSQL is a format string with one %s placeholder; for example, "SELECT * FROM t ORDER BY name
	 * %s" with DESC gives "... ORDER BY name DESC". Any value other than ASC, including null,
	 * gives DESC.
	 */
	public String getSQLOrderBy(String sSQL, Order oOrder)
	{
		return String.format(sSQL, ((oOrder == Order.ASC) ? "ASC" : "DESC"));
	}

	public boolean delete(String sTableName, String sWhere, String[] sWhereArgs) throws SQLException
	{
		boolean bReturn = false;

		try
		{
			open();
			// With a transaction active, the delete runs inside it; otherwise the wrapper gives
			// this single statement a transaction of its own.
			bReturn = _dbSQLiteDatabase.delete(sTableName, sWhere, sWhereArgs, super.getIsTransactionActivate());
		}
		catch (SQLException SQLEx)
		{
			Log.println(Log.ERROR, "DB", SQLEx.toString());
			throw SQLEx;
		}
		finally
		{
			if (! super.getIsTransactionActivate())
				super.close();
		}

		return bReturn;
	}

	public boolean update(String sTableName, ContentValues oContentValues, String sWhere, String[] sWhereArgs) throws SQLException
	{
		boolean bReturn = false;
		try
		{
			open();
			bReturn = _dbSQLiteDatabase.update(sTableName, oContentValues, sWhere, sWhereArgs, super.getIsTransactionActivate());
		}
		catch (SQLException SQLEx)
		{
			Log.println(Log.ERROR, "DB", SQLEx.toString());
			throw SQLEx;
		}
		finally
		{
			if (! super.getIsTransactionActivate())
				super.close();
		}

		return bReturn;
	}

	/**
	 * Unlike the other writes, this one lets exceptions propagate without logging them, and it
	 * runs without an inner transaction of its own.
	 */
	public boolean insertOnDuplicateKeyUpdate(String sTable, ContentValues oContentValues)
	{
		try
		{
			open();
			return _dbSQLiteDatabase.insertOnDuplicateKeyUpdate(sTable, oContentValues);
		}
		finally
		{
			if (! super.getIsTransactionActivate())
				super.close();
		}
	}

	public boolean insert(String sTableName, ContentValues oContentValues) throws SQLException
	{
		boolean bReturn = false;
		try
		{
			open();
			bReturn = _dbSQLiteDatabase.insert(sTableName, oContentValues, super.getIsTransactionActivate());
		}
		catch (SQLException SQLEx)
		{
			Log.println(Log.ERROR, "DB", SQLEx.toString());
			throw SQLEx;
		}
		finally
		{
			if (! super.getIsTransactionActivate())
				super.close();
		}

		return bReturn;
	}

	public String getParam(String sKey, int iValue)
	{
		return getParam(sKey, String.valueOf(iValue));
	}

	/**
	 * Joins key and value with no separator; for example, getParam("id=", 5) gives "id=5".
	 */
	public String getParam(String sKey, String sValue)
	{
		return new StringBuilder(sKey).append(sValue).toString();
	}

	public void closeCursor(DBCursor oCursor)
	{
		if (oCursor != null)
			oCursor.Close();
	}

	@Override
	public void beginTransaction()
	{
		super.beginTransaction();
	}

	/**
	 * Same as beginTransaction, but the listener is also notified as the transaction begins,
	 * commits or rolls back.
	 */
	public void beginTransaction(SQLiteTransactionListener oSQLiteTransactionListener)
	{
		super.beginTransactionWithListener(oSQLiteTransactionListener);
	}

	/**
	 * Commits, ends the transaction and closes the database in one step, so it must be the last
	 * call of a transaction.
	 */
	@Override
	public void setTransactionSuccessful()
	{
		super.setTransactionSuccessful();
	}
}
