/*
 * Hosts an ExtensionFragment in the frame container and forwards speech recognition results to it.
 * Every onStart creates a new fragment tagged "Extension" with the argument FromActivity set to
 * "EA", so coming back to this screen rebuilds it. A successful recognition result hands the first
 * phrase to the fragment, and a cancelled or failed one stops the search.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import androidx.appcompat.app.AppCompatActivity;

import com.torletec.ecsmobileoffice.AppInfo;
import com.torletec.ecsmobileoffice.R;

import java.util.ArrayList;

public class ExtensionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension);

    }
    @Override
    protected void onStart() {
        super.onStart();
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        // 切換 fragment
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        ExtensionFragment fragment = new ExtensionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FromActivity", "EA");
        fragment.setArguments(bundle);
        if(fragmentTransaction == null){
            fragmentTransaction.add(R.id.frameContent, fragment, "Extension").commit();
        }
        else {
            // replace swaps out any fragment left in frameContent by an earlier onStart, so only
            // one stays.
            fragmentTransaction.replace(R.id.frameContent, fragment, "Extension").commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 语音结果返回
        if (requestCode == AppInfo.VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
            //取得辨識後的為字串
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Starts empty so an empty result list still reaches setSearchText as an empty string;
            // with results such as "sales", "sails", only "sales" is used.
            String searchText = "";
            if (thingsYouSaid.size() > 0) {
                searchText += thingsYouSaid.get(0);
            }
            ExtensionFragment.setSearchText(searchText);
        } else if (requestCode == AppInfo.VOICE_RECOGNITION_REQUEST_CODE && resultCode != RESULT_OK) {
            ExtensionFragment.StopSearchText();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
