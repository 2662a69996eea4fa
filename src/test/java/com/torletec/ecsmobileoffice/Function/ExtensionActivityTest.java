/*
 * Covers the extension directory screen from first launch to a dial. The test accepts the sync
 * offer, filters the list by typed text and by a spoken result, and opens the call screen from a
 * row. A fake speech-recognizer activity is registered with the package manager so the speak
 * button finds one, and the recognizer's answer is fed back as an activity result. The stored dial
 * type points at a dialer that is not installed, and the call screen is expected to produce a
 * plain ACTION_DIAL intent.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListView;

import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ExtensionActivityTest extends OfficeTestBase {

    @Test
    public void syncsSearchesTypedAndSpokenThenDials() {
        account("amy", "Amy#2024", "AMYLIN", "OraAmy1");
        settings().edit().putInt("ECSAccountDialType", 1).commit();  // prefers a SIP app that isn't installed
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech.recognizer";
        recognizer.activityInfo.name = "Recognize";
        // Registering a resolver for ACTION_RECOGNIZE_SPEECH lets the screen find a recognizer;
        // without one, the speak button would have nothing to start.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);

        // No extension table has been synced yet, so launching shows the sync offer.
        ExtensionActivity activity = launch(ExtensionActivity.class);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您尚未同步分機表, 是否要現在開始同步 ?", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ListView list = activity.findViewById(R.id.lvExtension);
        // After syncing, the whole table lists in the adapter's order.
        assertEquals(Arrays.asList("(Reception)", "Public line 3F", "David", "Amy", "Ben", "Carol"),
                rows(list, R.id.txtPreferredName));

        ((EditText) activity.findViewById(R.id.etExtSearch)).setText("Huang");
        assertEquals(Collections.singletonList("Carol"), rows(list, R.id.txtPreferredName));

        activity.findViewById(R.id.btnExtSpeak).performClick();
        ShadowActivity.IntentForResult speech = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        // Two candidate phrases come back, as a recognizer would return them. The three rows that
        // remain below are what the screen's filter makes of them.
        Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("210", "to 10")));
        shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_OK, said);
        assertEquals(Arrays.asList("David", "Amy", "Ben"), rows(list, R.id.txtPreferredName));

        // Position 1 is the second row of the spoken-search result, and tapping its phone area
        // opens CallActivity.
        list.getAdapter().getView(1, null, list).findViewById(R.id.phone_data).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), opened.getComponent().getClassName());
        CallActivity call = Robolectric.buildActivity(CallActivity.class, opened).setup().get();
        // The call screen shows the preferred name and then the full name.
        assertEquals("Amy Amy Lin", text(call, R.id.txtUserName));
        call.findViewById(R.id.iv_phonecall).performClick();
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tel URI dials the main number, then a comma pause, then the extension 21020.
        assertEquals("tel:0200000000,21020", dial.getDataString());
    }
}
