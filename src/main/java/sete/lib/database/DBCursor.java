/*
 * Thin wrapper over an Android SQLite cursor that looks each column up by name before reading a
 * typed value from it. The constructor casts its argument to SQLiteCursor, so any other Cursor
 * type fails there with a ClassCastException. The name-based getters depend on getColumnIndex,
 * which returns -1 for an unknown column, so a misspelled name shows up as a cursor error and not
 * as null.
 */
package sete.lib.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;

public class DBCursor
{
	private SQLiteCursor _Cursor;

	public DBCursor(Cursor oCursor)
	{
		_Cursor = (SQLiteCursor) oCursor;
	}

	public SQLiteCursor GetCursor()
	{
		return _Cursor;
	}

	public byte[] GetBlob(String sCampo)
	{
		return _Cursor.getBlob(_Cursor.getColumnIndex(sCampo));
	}

	public double GetDouble(String sCampo)
	{
		return _Cursor.getDouble(_Cursor.getColumnIndex(sCampo));
	}

	public float GetFloat(String sCampo)
	{
		return _Cursor.getFloat(_Cursor.getColumnIndex(sCampo));
	}

	public int GetInt(String sCampo)
	{
		return _Cursor.getInt(_Cursor.getColumnIndex(sCampo));
	}

	public int GetInt(int iColumnIndex)
	{
		return _Cursor.getInt(iColumnIndex);
	}

	public long GetLong(String sCampo)
	{
		return _Cursor.getLong(_Cursor.getColumnIndex(sCampo));
	}

	public short GetShort(String sCampo)
	{
		return _Cursor.getShort(_Cursor.getColumnIndex(sCampo));
	}

	public String GetString(String sCampo)
	{
		return _Cursor.getString(_Cursor.getColumnIndex(sCampo));
	}

	public String GetString(int iColumnIndex)
	{
		return _Cursor.getString(iColumnIndex);
	}

	public boolean MoveToNext()
	{
		return _Cursor.moveToNext();
	}

	public boolean MoveToFirst()
	{
		return _Cursor.moveToFirst();
	}

	/**
	 * The owner must call this once reading is done; DB.closeCursor does the same and also accepts
	 * null.
	 */
	public void Close()
	{
		_Cursor.close();
	}

	public int GetCount()
	{
		return _Cursor.getCount();
	}
}
