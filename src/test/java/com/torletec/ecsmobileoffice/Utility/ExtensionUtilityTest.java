package com.torletec.ecsmobileoffice.Utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletec.ecsmobileoffice.SQLite.ExtensionDB;

import com.torletec.ecsmobileoffice.OfficeTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ExtensionUtilityTest extends OfficeTestBase {

    @Test
    public void phoneNumbersMatchByPrefixOtherFieldsAnywhere() {
        ExtensionDB db = new ExtensionDB(context);
        SQLiteDatabase w = db.getWritableDatabase();
        for (String[] r : new String[][]{{"Amy", "Amy Lin", "21020", "Software Engineer", "IT"},
                {"Ken", "Ken Chang", "32100", "Driver", "General Affairs"},
                {"Lily", "Lily Wang", "41000", "Accountant", "Finance"}}) {
            ContentValues v = new ContentValues();
            v.put("PreferredName", r[0]);
            v.put("FullName", r[1]);
            v.put("WorkPhone", r[2]);
            v.put("Title", r[3]);
            v.put("Department", r[4]);
            w.insert("ExtensionList", null, v);
        }

        assertEquals(Arrays.asList("Amy", "Ken", "Lily"), names(db, ""));
        assertEquals(Arrays.asList("Amy"), names(db, "210"));
        assertEquals(Arrays.asList("Amy"), names(db, "lin"));
        assertEquals(Arrays.asList("Ken"), names(db, "Affairs"));
        assertEquals(Arrays.asList("Lily"), names(db, "count"));
    }

    private static List<String> names(ExtensionDB db, String filter) {
        List<String> names = new ArrayList<>();
        Cursor c = ExtensionUtility.getCursor(null, filter, db);
        while (c.moveToNext()) names.add(c.getString(c.getColumnIndexOrThrow("PreferredName")));
        c.close();
        return names;
    }
}
