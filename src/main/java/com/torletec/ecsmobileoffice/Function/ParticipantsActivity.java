/*
 * Hosts an ExtensionFragment tagged "Extension" in frameContent and passes it FromActivity "PA" as
 * an argument. If an AD account is saved, onCreate first starts Call_CheckLogin with it. Voice
 * recognition results arrive in onActivityResult and go to the fragment's static setSearchText.
 * When recognition does not return OK, StopSearchText is called instead. On restart the activity
 * finishes itself.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import androidx.appcompat.app.AppCompatActivity;

import com.torletec.ecsmobileoffice.AppInfo;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;

import java.util.ArrayList;

public class ParticipantsActivity extends AppCompatActivity {
    private Activity mActivity;
    private Context mContext;
    private SharedPreferences spSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension);
        mContext = this;
        mActivity = this;

        spSetting = getSharedPreferences("ECSMobileOffice", MODE_PRIVATE);
        // check login AD account
        if (!spSetting.getString("ECSADAccount", "").equals("")) {
            new ECSUtility.Call_CheckLogin(mContext)
                    .execute(spSetting.getString("ECSADAccount", ""));
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        ExtensionFragment fragment = new ExtensionFragment();

        Bundle bundleFragment = new Bundle();
        bundleFragment.putString("FromActivity", "PA");
        // The arguments are attached before the transaction commits, so they are set before the
        // fragment is added.
        fragment.setArguments(bundleFragment);

        if (fragmentTransaction == null) {
            fragmentTransaction.add(R.id.frameContent, fragment, "Extension").commit();
        } else {
            // replace removes any fragment already in frameContent, so a recreated activity does
            // not end up with two copies stacked.
            fragmentTransaction.replace(R.id.frameContent, fragment, "Extension").commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the voice recognition request code is handled here; other codes just go on to
        // super.
        if (requestCode == AppInfo.VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String strSearch = "";
            // Only the first, highest-ranked match is used. An empty list gives an empty search
            // string.
            if (matches.size() > 0) {
                strSearch = strSearch + matches.get(0);
            }
            ExtensionFragment.setSearchText(strSearch);
        } else if (requestCode == AppInfo.VOICE_RECOGNITION_REQUEST_CODE && resultCode != RESULT_OK) {
            ExtensionFragment.StopSearchText();
        }
        // Calling super last lets the result still reach the framework and fragments after the
        // search text is handled.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
