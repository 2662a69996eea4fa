/*
 * Tests the extension directory search and sync. fill writes three rows straight into the
 * ExtensionList table. names runs ExtensionUtility.getCursor with a filter and reads the preferred
 * names in cursor order. The sync test points the app at a second server whose seed holds a record
 * without a full name, then checks that the table still holds the original rows.
 */
package com.torletec.ecsmobileoffice.Utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torletec.ecsmobileoffice.SQLite.ExtensionDB;

import com.torletec.ecsmobileoffice.OfficeTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.OfficeServer;

import static org.junit.Assert.assertEquals;

public class ExtensionUtilityTest extends OfficeTestBase {

    @Test
    public void phoneNumbersMatchByPrefixOtherFieldsAnywhere() {
        ExtensionDB db = fill();

        // An empty filter returns every row.
        assertEquals(Arrays.asList("Amy", "Ken", "Lily"), names(db, ""));
        // "210" starts only the first phone number, 21020; 32100 holds "210" in the middle and is
        // left out, so phone numbers match from their start.
        assertEquals(Arrays.asList("Amy"), names(db, "210"));
        // Lower-case "lin" finds "Lin" in a full name, so the match ignores case for these
        // letters.
        assertEquals(Arrays.asList("Amy"), names(db, "lin"));
        assertEquals(Arrays.asList("Ken"), names(db, "Affairs"));
        // "count" occurs inside the title Accountant, so text fields match anywhere in the value.
        assertEquals(Arrays.asList("Lily"), names(db, "count"));
    }

    @Test
    public void aSyncWithAnUnreadableRecordKeepsTheOldList() throws Exception {
        ExtensionDB db = fill();
        Path seed = Files.createTempFile("seed", ".txt");
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("stubs/server/stub/seed.txt")));
        // The added record leaves its full-name field empty, which makes it the unreadable record
        // for the sync.
        lines.add("phone|Fax||19999|Fax|General Affairs|-");   // no full name
        Files.write(seed, lines);
        OfficeServer broken = OfficeServer.start(0, seed, null);
        // The property set by the base class is replaced, so the task calls the second server;
        // stopServer clears the property afterwards.
        System.setProperty("ecs.server", broken.baseUrl());
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ExtensionUtility.Call_WS_Download_Extension(activity, activity, new ProgressDialog(activity), null, null, null, "EA").execute();
        settle();
        broken.stop();
        // All rows written by fill are still there after the failed sync.
        assertEquals(Arrays.asList("Amy", "Ken", "Lily"), names(db, ""));
    }

    private ExtensionDB fill() {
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
        return db;
    }

    private static List<String> names(ExtensionDB db, String filter) {
        List<String> names = new ArrayList<>();
        // Rows come back in the cursor's order, and close releases the cursor once every row has
        // been read.
        Cursor c = ExtensionUtility.getCursor(null, filter, db);
        while (c.moveToNext()) names.add(c.getString(c.getColumnIndexOrThrow("PreferredName")));
        c.close();
        return names;
    }
}
