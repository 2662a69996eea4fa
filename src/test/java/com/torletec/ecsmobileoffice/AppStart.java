/*
 * Starts a local OfficeServer from the seed file and download folder, and hands its base URL to
 * the app through the ecs.server system property. It then launches the package's launcher activity
 * under Robolectric and lets it run for about five seconds. After that it draws the decor view
 * into a bitmap and saves it as screen.png. It also writes screen.txt with the activity's class
 * name, each visible non-empty text in the view tree, and any activity the screen has asked to
 * start. The server is stopped in finally, so a failed launch or write still shuts it down.
 */
package com.torletec.ecsmobileoffice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Paths;

import stub.OfficeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test; run by README's start command): the stand-in server on 127.0.0.1, then the
 * app's launcher activity under Robolectric (the host) with the setting pointing at it. What is on
 * the screen goes to target/start/screen.png and screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        OfficeServer server = OfficeServer.start(0, Paths.get("stubs/server/stub/seed.txt"), Paths.get("stubs/server/download"));
        // Set before the activity is built, so the launched app already sees this server's base
        // URL on its first requests.
        System.setProperty("ecs.server", server.baseUrl());
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(AppInfo.PackageName);
            // The activity class comes from the package's launch intent rather than being named
            // here, so the start follows whichever activity the app declares as its entry.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Fifty rounds of a 100 ms real sleep, each followed by draining the main looper, give
            // background work about five seconds to finish and post its results. Anything slower
            // is captured half-done.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which setup() produced under the
            // w360dp-h640dp xhdpi qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/start");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            try (PrintWriter texts = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
                texts.println(activity.getClass().getName());
                writeTexts(root, texts);
                // peek leaves the intent queued. A launcher that forwards straight to another
                // screen shows up in the text as a "-> starts" line.
                Intent next = shadowOf(activity).peekNextStartedActivity();
                if (next != null) texts.println("-> starts " + next.getComponent());
            }
            System.out.println("Screen written to " + dir.getAbsolutePath() + "/screen.png and screen.txt");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth-first in child order. isShown is false when the view or any
     * ancestor is hidden, and returning early skips the whole hidden subtree. TextViews with empty
     * text add no line.
     */
    private static void writeTexts(View view, PrintWriter out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) writeTexts(group.getChildAt(i), out);
        }
    }
}
