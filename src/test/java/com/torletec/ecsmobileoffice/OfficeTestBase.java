package com.torletec.ecsmobileoffice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stub.OfficeServer;

import static org.robolectric.Shadows.shadowOf;

/** Each test gets its own stand-in server (fresh seed state) and the setting pointing at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class OfficeTestBase {

    protected OfficeServer server;
    protected PausedExecutorService background;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = OfficeServer.start(0, Paths.get("stubs/server/stub/seed.txt"), null);
        System.setProperty("ecs.server", server.baseUrl());
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        System.clearProperty("ecs.server");
        server.stop();
    }

    /** The settings the app keeps in SharedPreferences "ECSMobileOffice". */
    protected SharedPreferences settings() {
        return context.getSharedPreferences(AppInfo.SharedPreferencesID, Context.MODE_PRIVATE);
    }

    /** Saves the AD and Oracle accounts as SettingActivity does. */
    protected void account(String ad, String adPwd, String oracle, String oraclePwd) {
        settings().edit().putString("ECSADAccount", ad).putString("ECSADPWD", adPwd)
                .putString("ECSOracleAccount", oracle).putString("ECSOraclePWD", oraclePwd).commit();
    }

    /** The main menu for a user whose AD login was checked before, as SettingActivity leaves it. */
    protected MainActivity startMain(String ad, String adPwd, String oracle, String oraclePwd) {
        account(ad, adPwd, oracle, oraclePwd);
        settings().edit().putString("ECSLoginADSuccess", "Y").commit();
        return launch(MainActivity.class);
    }

    /** Starts an activity and waits until its AsyncTasks are done. */
    protected <T extends Activity> T launch(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        settle();
        return activity;
    }

    /** Runs every AsyncTask (on the paused executor and the real pool) and the main looper until all is quiet. */
    protected void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = SystemClock.uptimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3) {
            int ran = background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = ran > 0 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            if (busy && SystemClock.uptimeMillis() > end) throw new AssertionError("tasks still running");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A main-menu button: the touch that AnimationUtility answers, then its 500 ms spin. */
    protected void touch(View button) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** The texts of one view in each of a list's rows, as its adapter makes them. */
    protected static List<String> rows(ListView list, int textViewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView tv = row.findViewById(textViewId);
            texts.add(tv == null ? null : tv.getText().toString());
        }
        return texts;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
