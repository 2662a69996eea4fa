/*
 * Tests FaceAddActivity under Robolectric with native graphics. Each test signs in an account,
 * grants camera and storage permission and launches the screen, then works the photo menu dialog
 * and the turn buttons. It checks the shown bitmap, the files in the folder given by
 * CommonUtility.getPath and the saved settings. open() replaces the server with one whose download
 * folder holds a small face.pb, so the model arrives before the menu is used. The last test skips
 * that step and expects the menu to refuse. The AlbumPhoto shadow makes an album pick decode the
 * chosen file, so its size and colours can be checked.
 */
package com.torletec.ecsmobileoffice.FaceRecognition;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import stub.OfficeServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceAddActivityTest.AlbumPhoto.class)
public class FaceAddActivityTest extends OfficeTestBase {

    /** The album's photo decoded as on a device (Robolectric's own getBitmap gives a blank 100x100 picture). */
    @Implements(MediaStore.Images.Media.class)
    public static class AlbumPhoto {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            try (InputStream in = cr.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * A new temporary folder for each test holds the served download folder and the generated
     * photos.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The bytes served as face.pb. The first test compares the downloaded file with them byte for
     * byte.
     */
    private static final byte[] MODEL = {'f', 'a', 'c', 'e', 'n', 'e', 't'};

    /** The screen, with the stand-in serving a (tiny) face.pb, after its download. */
    private FaceAddActivity open() throws IOException {
        File download = tmp.newFolder("download");
        Files.write(new File(download, "face.pb").toPath(), MODEL);
        // The current server is stopped and a new one is started on this test's download folder.
        // ecs.server is set again because the new server has its own base URL.
        server.stop();
        server = OfficeServer.start(0, Paths.get("stubs/server/stub/seed.txt"), download.toPath());
        System.setProperty("ecs.server", server.baseUrl());
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return launch(FaceAddActivity.class);
    }

    /** A photo 40x20: left half red, right half blue. */
    private File photo() throws IOException {
        // A blue fill with the left 20x20 square painted red gives a 40x20 picture with a red left
        // half. JPEG may shift colours slightly, which is why shown() tests red above 200 rather
        // than an exact value.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) bitmap.setPixel(x, y, Color.RED);
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * Searches the whole decor view by text. get(0) throws when no view carries the label, so a
     * renamed label fails the test here.
     */
    private static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Opens the photo menu and picks a row; returns what it started. */
    private ShadowActivity.IntentForResult menu(FaceAddActivity face, int row) {
        button(face, "照片選單").performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is a LinearLayout whose first child is the menu list. The rows are
        // checked in order because callers pick by index: 0 is the album, 1 the camera and 2
        // delete.
        ListView list = (ListView) ((LinearLayout) shadowOf(dlg).getView()).getChildAt(0);
        assertEquals(Arrays.asList("選擇照片", "拍攝照片", "刪除"), rows(list, R.id.tvMenuName));
        // Simulates a tap on the row at that index, and the dialog must close after the pick.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertFalse(dlg.isShowing());
        // This consumes the queued intent. For delete nothing is started, so it is null and that
        // caller ignores it.
        return shadowOf(face).getNextStartedActivityForResult();
    }

    /** The photo shown: its size and whether its top-left corner is red. */
    private static String shown(FaceAddActivity face) {
        // Pixel (2,2) lies in the top-left corner, so it tells which half of the photo ended up at
        // the top or left.
        Bitmap shown = ((BitmapDrawable) ((ImageView) face.findViewById(R.id.imgFace)).getDrawable()).getBitmap();
        return shown.getWidth() + "x" + shown.getHeight() + (Color.red(shown.getPixel(2, 2)) > 200 ? " red" : " blue");
    }

    @Test
    public void picksAPhotoTurnsItAndDeletesIt() throws IOException {
        FaceAddActivity face = open();
        String folder = CommonUtility.getPath(face);
        // The model must already sit in the app's folder, the same folder the later file checks
        // use.
        assertArrayEquals(MODEL, Files.readAllBytes(Paths.get(folder, "face.pb")));

        ShadowActivity.IntentForResult album = menu(face, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals("image/jpeg", album.intent.getType());
        // The album result carries a file uri for a new photo, which AlbumPhoto decodes from disk.
        shadowOf(face).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        settle();
        // the photo is kept as myFace.jpg and shown; detection can't run here (no native TensorFlow): no face, no features
        assertEquals("40x20 red", shown(face));
        assertEquals(40, BitmapFactory.decodeFile(folder + "/myFace.jpg").getWidth());
        assertNull(face.findViewById(R.id.imgCropFace).getBackground());
        assertFalse(new File(folder, "FaceFeature.txt").exists());
        // The flag stays N because no features were stored.
        assertEquals("N", settings().getString("ECSFaceRecognition", ""));
        // Whatever dialog was shown last must be closed once processing ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        button(face, "向右轉").performClick();
        settle();
        // Turning right maps the 40x20 picture with its red left half to 20x40 with a red top
        // half, so the corner stays red. From the original, a left turn would put blue there.
        assertEquals("20x40 red", shown(face));
        // myFace.jpg is rewritten on each turn, so its width follows the shown picture.
        assertEquals(20, BitmapFactory.decodeFile(folder + "/myFace.jpg").getWidth());
        button(face, "向左轉").performClick();
        settle();
        // The left turn undoes the right one: the original size and the red corner come back.
        assertEquals("40x20 red", shown(face));

        // what a device's detection would have kept goes too
        assertTrue(new File(folder, "myCropFace.jpg").createNewFile() && new File(folder, "FaceFeature.txt").createNewFile());
        // Delete starts nothing. Afterwards the folder must hold only face.pb, so the photo, the
        // crop and the feature file are all removed while the model stays.
        menu(face, 2);
        assertEquals(Arrays.asList("face.pb"), Arrays.asList(new File(folder).list()));
        // The ImageView keeps its drawable, but the drawable's bitmap is cleared.
        assertNull(((BitmapDrawable) ((ImageView) face.findViewById(R.id.imgFace)).getDrawable()).getBitmap());
    }

    @Test
    public void cameraWritesThePhotoThroughTheFileProvider() throws IOException {
        FaceAddActivity face = open();
        ShadowActivity.IntentForResult camera = menu(face, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The provider authority shows that the camera is given a content uri from the app's
        // FileProvider for the photo.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.torletec.ecsmobileoffice.provider", output.getAuthority());

        // the camera app writes the photo where it was told
        try (OutputStream out = face.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(photo().toPath()));
        }
        // The result has no data intent, so the screen must read the photo back from the output
        // uri it handed out.
        shadowOf(face).receiveResult(camera.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals("40x20 red", shown(face));
    }

    @Test
    public void photoMenuWaitsForTheModel() {
        // the stand-in of this test serves no face.pb
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FaceAddActivity face = launch(FaceAddActivity.class);
        // A tap before the model has arrived shows a wait message instead of the menu, and starts
        // nothing.
        button(face, "照片選單").performClick();
        assertEquals("臉部訓練資料集正在下載中, 請稍後...",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(face).getNextStartedActivity());
    }
}
