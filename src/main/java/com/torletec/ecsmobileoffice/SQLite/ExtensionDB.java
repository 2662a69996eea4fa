/*
 * Opens the app's SQLite database from a fixed folder on external storage instead of the app's
 * private database directory, and defines its single ExtensionList table using the column names
 * from ExtensionDBConstants.
 */
package com.torletec.ecsmobileoffice.SQLite;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class ExtensionDB extends SQLiteOpenHelper{

	private static final String name = "ECSMobileOffice.db";
	private static final int version = 1;
	
	public ExtensionDB(Context context) {
		// The wrapper's openOrCreateDatabase ignores the name, mode and factory it receives. When
		// the helper opens its database through it, the file used is ecs/sqlite/ExtensionList
		// under external storage, not a file named after the name constant.
		super(new ContextWrapper(context){
			
            @Override  
            public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory){                 
            	        
            	final String extensionDB = Environment.getExternalStorageDirectory().toString() + "/ecs/sqlite";
                final String sBasePath = Environment.getExternalStorageDirectory().toString() + "/ecs";
		        
		        File base = new File(sBasePath);
		        // The parent folder is made first because mkdir creates only one directory level,
		        // and openDatabase with CREATE_IF_NECESSARY creates the file but not its folders.
		        if (!base.exists()) {
		        	base.mkdir();
		        }
		        File db = new File(extensionDB);
		        if (!db.exists()) {
		        	db.mkdir();
		        }
		        return SQLiteDatabase.openDatabase(extensionDB+"/"+"ExtensionList", null, SQLiteDatabase.CREATE_IF_NECESSARY);
            }  
      
        }, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ExtensionDBConstants.TABLE_NAME + "( " + ExtensionDBConstants._ID
        		+ " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + ExtensionDBConstants.PreferredName + " VARCHAR(50)" + ", " 
        		+ ExtensionDBConstants.FullName + " VARCHAR(50)" + ", " + ExtensionDBConstants.WorkPhone + " VARCHAR(50)" 
        		+ ", " + ExtensionDBConstants.Title + " VARCHAR(50)" + ", " + ExtensionDBConstants.Department + " VARCHAR(50)" 
        		+ ", " + ExtensionDBConstants.ADAccount + " VARCHAR(80)" + " );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with all its rows and rebuilds it empty.
		db.execSQL("DROP TABLE IF EXISTS " + ExtensionDBConstants.TABLE_NAME);
        onCreate(db);  
	}
}
