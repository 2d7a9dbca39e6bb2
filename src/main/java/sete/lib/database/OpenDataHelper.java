/*
 * Keeps a prebuilt SQLite file from the app's assets in the app's data folder and manages one open
 * handle to it. getDB copies the asset into place when the file cannot be opened, then opens it
 * read-write. The schema comes entirely from the shipped file, because onCreate and onUpgrade are
 * empty. Transaction state is a flag shared with DB: beginTransaction sets it and reopens the
 * handle before starting, while setTransactionSuccessful clears it, commits and closes.
 */
package sete.lib.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OpenDataHelper extends SQLiteOpenHelper
{
	private String _DB_PATH;
	private static String _DB_NAME = "Babyzone.sqlite";
	protected SQLiteDatabase _dataBase;
	private final Context _context;
	/**
	 * True between beginTransaction and setTransactionSuccessful; DB reads it to decide whether to
	 * close after each call.
	 */
	private boolean _transactionActivate = false;

	public OpenDataHelper(Context oContext)
	{
		super(oContext, _DB_NAME, null, 1);
		_context = oContext;

		// The app's own data folder, for example /data/data/com.x/Babyzone.sqlite for the first user.
		_DB_PATH = oContext.getApplicationInfo().dataDir + "/";
		// Ensures the file is in place and leaves _dataBase open by the end of construction.
		getDB();
	}

	public boolean getIsTransactionActivate()
	{
		return _transactionActivate;
	}

	/**
	 * Closes the handle opened directly here as well as any handle the base helper opened.
	 */
	@Override
	public synchronized void close()
	{
		if (_dataBase != null)
			_dataBase.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase oSQLiteDatabase)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase oSQLiteDatabase, int iOldVersion, int iNewVersion)
	{
	}

	public void createDataBase() throws IOException
	{
		boolean dbExist = checkDataBase();

		if (!dbExist)
		{
			this.getWritableDatabase();

			try
			{
				copyDataBase();
			}
			catch (IOException e)
			{
				// Thrown as an Error, which is unchecked, so the IOException catch in getDB does
				// not intercept it.
				throw new Error("Error copying database");
			}
		}
	}

	public SQLiteDatabase getDB()
	{
		try
		{
			createDataBase();
			openDataBase();
		}
		catch (IOException e)
		{
			throw new Error("Unable to create database");
		}
		catch (SQLException oSQLException)
		{
			throw oSQLException;
		}
		return _dataBase;
	}

	public void openDataBase() throws SQLException
	{
		// Closing first keeps only one handle open when the database is reopened.
		close();

		String myPath = getPathCompleteDB();
		// NO_LOCALIZED_COLLATORS means the file does not need Android's locale metadata table.
		_dataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
	}

	public void beginTransaction()
	{
		_transactionActivate = true;
		// Reopens so the transaction runs on a fresh handle, which DB.open then wraps instead of
		// reopening.
		openDataBase();
		_dataBase.beginTransaction();
	}
	
	public void beginTransactionWithListener(SQLiteTransactionListener oSQLiteTransactionListener)
	{
		_transactionActivate = true;
		openDataBase();
		_dataBase.beginTransactionWithListener(oSQLiteTransactionListener);
	}
	
	public void setTransactionSuccessful()
	{
		// Clearing the flag first means later DB calls go back to opening and closing the database
		// around each operation.
		_transactionActivate = false;
		_dataBase.setTransactionSuccessful();
		_dataBase.endTransaction();
		close();
	}

	/**
	 * Tests whether the file exists by trying to open it: any SQLiteException, including one for a
	 * missing file, counts as absent, and a probe that succeeds is closed at once.
	 */
	private boolean checkDataBase()
	{
		SQLiteDatabase checkDB = null;

		try
		{
			String myPath = getPathCompleteDB();
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);

		}
		catch (SQLiteException e)
		{
		}

		if (checkDB != null)
		{
			checkDB.close();
		}

		return checkDB != null;
	}

	private void copyDataBase() throws IOException
	{
		InputStream myInput = _context.getAssets().open(_DB_NAME);
		String outFileName = getPathCompleteDB();
		OutputStream myOutput = new FileOutputStream(outFileName);

		byte[] buffer = new byte[1024];
		int length;
		try
		{
			// Copies 1 KB at a time until read reports the end of the stream; for example, a
			// 2,500-byte asset takes reads of 1024, 1024 and 452 bytes.
			while ((length = myInput.read(buffer)) > 0)
			{
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		}
		finally
		{
			myOutput.close();
			myInput.close();
		}
	}

	/**
	 * The data folder path from the constructor, which ends with a slash, followed by the file
	 * name.
	 */
	private String getPathCompleteDB()
	{
		return new StringBuilder(_DB_PATH).append(_DB_NAME).toString();
	}
}
