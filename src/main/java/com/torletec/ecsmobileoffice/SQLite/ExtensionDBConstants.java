/*
 * Table and column names used by ExtensionDB's CREATE TABLE statement; _id is the autoincrement
 * primary key, the same name BaseColumns gives it.
 */
package com.torletec.ecsmobileoffice.SQLite;

import android.provider.BaseColumns;

public interface ExtensionDBConstants extends BaseColumns {
	public static final String TABLE_NAME = "ExtensionList";
	public static final String _ID = "_id";
	public static final String PreferredName = "PreferredName";
	public static final String FullName = "FullName";
	public static final String WorkPhone = "WorkPhone";
	public static final String Title = "Title";
	public static final String Department = "Department";
	public static final String ADAccount = "ADAccount";
}
