/*
 * Tests the e-learning sign-in scanner, which cannot see a real camera here. The scan helper
 * reaches into the screen's barcode detector by reflection and feeds its processor a made-up QR
 * detection, and the tests then answer the resulting dialogs by their message text. The tests
 * cover opening the scanner from the main screen and signing in to a class, public mode with its
 * separate login screen that returns to the scanner, and refused sign-ins. Camera permission is
 * granted before every launch, and the ELSwitch preference is written directly to choose between
 * personal and public mode.
 */
package com.torletec.ecsmobileoffice.Function;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.torletec.ecsmobileoffice.MainActivity;
import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ElearningScannerTest extends OfficeTestBase {

    private ElearningScanner open(Intent intent) {
        // The permission is granted before the activity is built, so setup already sees camera
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ElearningScanner scanner = Robolectric.buildActivity(ElearningScanner.class, intent).setup().get();
        settle();
        return scanner;
    }

    /** What the barcode detector hands the screen's processor when it reads a QR code (it can't run here). */
    @SuppressWarnings("unchecked")
    private void scan(ElearningScanner scanner, String code) throws Exception {
        // The screen keeps its detector in the private field barcodeDetector, which is read by
        // reflection.
        Field detector = ElearningScanner.class.getDeclaredField("barcodeDetector");
        detector.setAccessible(true);
        Detector.Processor<Barcode> processor = null;
        // Detector's own fields are searched for the one typed Detector.Processor, which holds the
        // processor the screen registered. If no field matches, processor stays null and
        // receiveDetections throws.
        for (Field f : Detector.class.getDeclaredFields()) {
            if (f.getType() == Detector.Processor.class) {
                f.setAccessible(true);
                processor = (Detector.Processor<Barcode>) f.get(detector.get(scanner));
            }
        }
        Barcode qr = new Barcode();
        // Both the raw and the display value are set to the same code, so whichever one the screen
        // reads gives the course id.
        qr.rawValue = qr.displayValue = code;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, qr);
        for (int frame = 0; frame < 2; frame++)   // the code stays in view for more than one frame
            processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), true));
        settle();
    }

    private static AlertDialog dialog(String message) {
        // The latest alert dialog must carry exactly this message, which makes a mismatch fail
        // here, before any button is pressed.
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dlg).getMessage().toString());
        return dlg;
    }

    /** Answers the latest dialog, which must show this message. */
    private void answer(String message, int button) {
        dialog(message).getButton(button).performClick();
        settle();
    }

    private static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText searches the whole window by visible text. The first match is used,
        // and an empty result throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void signsInToAClassAndListsTodaysClasses() throws Exception {
        MainActivity main = startMain("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        touch(main.findViewById(R.id.btnScanner));
        Intent opened = shadowOf(main).getNextStartedActivity();
        ElearningScanner scanner = open(opened);
        // Before any scan, the screen reports no classes signed in today.
        assertEquals("您今日無已簽到課程", text(scanner, R.id.txtSigned));
        // The thread of every change to the signed-classes text is recorded. The check after the
        // scan expects exactly one change, made on the main looper's thread.
        final List<Thread> setBy = new ArrayList<>();
        ((TextView) scanner.findViewById(R.id.txtSigned)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                setBy.add(Thread.currentThread());
            }
        });

        scan(scanner, "EL002");
        // The scanned code is echoed into the text view as it was read.
        assertEquals("EL002", text(scanner, R.id.textView));
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), setBy);  // the signed classes, on the main thread
        // Every shown AlertDialog with the add-course prompt is counted, so a second frame that
        // reopened the prompt would push the count to 2.
        long asked = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && "是否確認現場加選此課程？".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
        assertEquals(1, asked);                                              // one scan, one request
        answer("是否確認現場加選此課程？", DialogInterface.BUTTON_POSITIVE);
        // Dismissing the success dialog sends the scanner back to MainActivity.
        answer("您已完成 Git Workshop 課程之簽到", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());

        // Reopening with the same intent now lists the class as signed in today.
        assertEquals("您今日已簽到課程:Git Workshop", text(open(opened), R.id.txtSigned));
    }

    @Test
    public void publicModeSignsInWithItsOwnLogin() throws Exception {
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        ElearningScanner scanner = open(new Intent());
        ((Switch) scanner.findViewById(R.id.Switch)).setChecked(true);
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.btELlogin).getVisibility());
        Intent toLogin = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ScannerLoginActivity.class.getName(), toLogin.getComponent().getClassName());

        ScannerLoginActivity login = Robolectric.buildActivity(ScannerLoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.txtADAccount)).setText("Ben");
        ((EditText) login.findViewById(R.id.txtPWD)).setText("Ben#2024");
        button(login, "驗證並登入").performClick();
        settle();
        assertEquals("AD 帳號驗證成功", text(login, R.id.tvLoginStatus));
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals(ElearningScanner.class.getName(), back.getComponent().getClassName());

        // The intent the login screen starts is used to reopen the scanner, carrying the
        // public-mode login back.
        scanner = open(back);
        scan(scanner, "EL001");
        answer("是否確認現場加選此課程？", DialogInterface.BUTTON_POSITIVE);
        answer("您已完成 Java Basics 課程之簽到", DialogInterface.BUTTON_NEGATIVE);
        // In public mode, a finished sign-in returns to the login screen for the next person
        // rather than to the main screen.
        assertEquals(ScannerLoginActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());

        // ben is now signed in to Java Basics today; amy (the phone's owner) is not
        settings().edit().putInt("ELSwitch", 0).commit();
        assertEquals("您今日無已簽到課程", text(open(new Intent()), R.id.txtSigned));
        account("ben", "Ben#2024", "BENWU", "OraBen1");
        // After switching the stored account, the class signed in through public mode shows up for
        // that account.
        assertEquals("您今日已簽到課程:Java Basics", text(open(new Intent()), R.id.txtSigned));
    }

    @Test
    public void refusedSignIns() throws Exception {
        // carol's e-learning account is not active
        account("carol", "Carol#2024", "CAROL", "OraCarol1");
        // This account's e-learning access is not active, so the scan ends in the not-activated
        // failure message.
        scan(open(new Intent()), "EL002");
        dialog("帳號未開通，簽到失敗！");

        // amy is enrolled in Excel Tips, but it is tomorrow
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        scan(open(new Intent()), "EL003");
        dialog("簽到失敗，非該課程上課日期！");

        // public mode before anyone has logged in
        settings().edit().putInt("ELSwitch", 1).commit();
        ElearningScanner scanner = open(new Intent());
        scan(scanner, "EL001");
        // The scan asks for an AD account first, and closing that dialog starts the login screen.
        answer("請先輸入AD帳號", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ScannerLoginActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
    }
}
