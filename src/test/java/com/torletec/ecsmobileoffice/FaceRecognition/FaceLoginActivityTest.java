/*
 * Tests the face login flow. An account with stored features and face recognition switched on
 * starts MainActivity, which opens FaceLoginActivity. The tests then raise or drop the preview
 * surface, advance the main looper so the timed photo is taken, and hand the result back to
 * MainActivity. The FrontCamera shadow supplies a real small JPEG. models() swaps the static mtcnn
 * and facenet fields for fixed detection and features, since no face can be detected here
 * otherwise. start() sets mainScreen, main and faceLogin, which backToMain needs, so it must run
 * first.
 */
package com.torletec.ecsmobileoffice.FaceRecognition;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.LoginActivity;
import com.torletec.ecsmobileoffice.MainActivity;
import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceLoginActivityTest.FrontCamera.class)
public class FaceLoginActivityTest extends OfficeTestBase {

    /** The front camera takes a real (small) photo; Robolectric's own camera hands over no bytes. */
    @Implements(Camera.class)
    public static class FrontCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Sends a 30x40 grey JPEG at quality 90 to the jpeg callback only; the shutter and raw
            // callbacks are never called.
            Bitmap photo = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /**
     * Kept so MainActivity can be paused while face login is in front, and resumed after the
     * result.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;
    /**
     * The intent MainActivity started. backToMain returns the result against it, so MainActivity
     * sees the request it made.
     */
    private Intent faceLogin;

    /** ben has kept his face features: the app starts with the face login. */
    private FaceLoginActivity start() throws IOException {
        account("ben", "Ben#2024", "BENWU", "OraBen1");
        settings().edit().putString("ECSLoginADSuccess", "Y").putString("ECSFaceRecognition", "Y").commit();
        // The activity is built but not yet set up, so the feature file is written to its folder
        // before setup runs the start-up checks.
        mainScreen = Robolectric.buildActivity(MainActivity.class);
        main = mainScreen.get();
        float[] mine = new float[FaceFeature.DIMS];
        // Only index 0 is set to 1. The matching test's features (0.9, 0.3) lie sqrt(0.01 + 0.09),
        // about 0.316, from this vector.
        mine[0] = 1;
        Utils.writeFile(new File(CommonUtility.getPath(main), "FaceFeature.txt"), mine);
        mainScreen.setup();
        faceLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(FaceLoginActivity.class.getName(), faceLogin.getComponent().getClassName());
        // Pausing mirrors MainActivity leaving the front while face login is shown.
        mainScreen.pause();
        return Robolectric.buildActivity(FaceLoginActivity.class, faceLogin).setup().get();
    }

    /** The preview comes up, and 0.8 s later the photo is taken and compared. */
    private void preview(FaceLoginActivity login) {
        surface(login, true);
        shot();
    }

    /** The preview's surface comes up (the camera opens) or goes (the camera is released). */
    private static void surface(FaceLoginActivity login, boolean up) {
        SurfaceView surface = login.findViewById(R.id.preview_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Every registered callback gets the event. A 480x640 surface change follows only when
            // the surface comes up.
            if (up) callback.surfaceCreated(holder);
            else callback.surfaceDestroyed(holder);
        }
        if (up) holder.emitSurfaceChanged(0, 480, 640);
    }

    private void shot() {
        // Moves the main looper's clock 800 ms ahead so the delayed photo task runs; settle then
        // lets the comparison finish.
        idleMainLooper(800, TimeUnit.MILLISECONDS);
        settle();
    }

    /** FaceLoginActivity's result goes back to MainActivity, which then comes to the front again. */
    private void backToMain(FaceLoginActivity login) {
        // The screen must have finished with RESULT_OK. resume then runs whatever MainActivity
        // does with the result it received.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(main).receiveResult(faceLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        mainScreen.resume();
        settle();
    }

    @Test
    public void faceLoginAtStartReportsItsScore() throws IOException {
        FaceLoginActivity login = start();
        preview(login);
        // detection can't run here (no native TensorFlow): the screen gives up with its starting score
        assertEquals(1.2, shadowOf(login).getResultIntent().getDoubleExtra("Score", 0), 0);
        backToMain(login);
        // The toast shows the account's upper-case name and the score with three decimals.
        assertEquals("您不是 BEN 本人 1.200", ShadowToast.getTextOfLatestToast());
        // A failed face login sends the user on to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Detection and features as a device's models would give them. */
    private static void models(Activity login, float[] features, boolean face) {
        // Replaces the static models with anonymous subclasses: detection returns one box when
        // face is true and none otherwise, and recognition returns the given features for any
        // bitmap.
        FaceLoginActivity.mtcnn = new MTCNN(null) {
            @Override
            public synchronized Vector<Box> detectFaces(Bitmap bitmap, int minFaceSize) {
                return face ? new Vector<>(Arrays.asList(new Box(5, 5, 25, 25, 0.99f))) : new Vector<>();
            }
        };
        FaceLoginActivity.facenet = new Facenet(null, login) {
            @Override
            public synchronized FaceFeature recognizeImage(Bitmap bitmap) {
                FaceFeature feature = new FaceFeature();
                feature.setFeature(features);
                return feature;
            }
        };
    }

    @Test
    public void matchingFaceLogsIn() throws IOException {
        FaceLoginActivity login = start();
        float[] close = new float[FaceFeature.DIMS];
        close[0] = 0.9f;
        close[1] = 0.3f;
        // These features lie about 0.316 from the stored vector, and the test expects that to
        // count as a match.
        models(login, close, true);
        preview(login);
        backToMain(login);
        // A match sets ECSFaceRecognitionCheck to Y.
        assertEquals("Y", settings().getString("ECSFaceRecognitionCheck", ""));
        // UpdateLoginInfo was sent: ben's login is current again, so CheckLoginInfo answers Y
        assertEquals("Y", settings().getString("ECSLoginInTime", ""));
        // After a match no LoginActivity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void leavingTheScreenPausesTheTriesUntilItIsBack() throws IOException {
        FaceLoginActivity login = start();
        models(login, null, false);
        surface(login, true);
        surface(login, false);          // gone before the photo is taken
        shot();
        surface(login, true);
        // Only the 800 ms delay runs here, without settle, so the photo is taken but its
        // comparison is still pending when the surface goes.
        idleMainLooper(800, TimeUnit.MILLISECONDS);
        surface(login, false);          // gone while the photo is compared: no face
        settle();
        // The try whose comparison ended after the surface went counts as the first no-face try,
        // and the screen carries on. The try dropped before its photo counts for nothing.
        assertFalse(login.isFinishing());
        preview(login);                 // back: the second and third tries
        shot();
        // Score 99 is the result after three tries without a face.
        assertEquals(99, shadowOf(login).getResultIntent().getDoubleExtra("Score", 0), 0);
    }

    @Test
    public void noFaceIsTriedThreeTimes() throws IOException {
        FaceLoginActivity login = start();
        models(login, null, false);
        // preview takes the first photo, and each shot takes another one 800 ms later.
        preview(login);
        shot();
        // After two tries the screen is still running.
        assertFalse(login.isFinishing());
        shot();
        assertEquals(99, shadowOf(login).getResultIntent().getDoubleExtra("Score", 0), 0);
        backToMain(login);
        // No face on all three tries gives this toast instead of the score message.
        assertEquals("無法辨識出人臉", ShadowToast.getTextOfLatestToast());
    }
}
