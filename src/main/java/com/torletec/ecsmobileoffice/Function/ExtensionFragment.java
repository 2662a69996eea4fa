/*
 * Shows a searchable phone-extension list shared by two hosts, chosen by the "FromActivity"
 * argument. "EA" is for tap-to-dial; "PA" is for choosing meeting participants, where a confirm
 * button returns the checked accounts. Views and context live in static fields so that other
 * classes can call the static methods, which is valid only after onCreateView has run. Edits to
 * the search box call ShowData, and a pull-down re-downloads the list. Voice search leaves through
 * the activity and returns through setSearchText or StopSearchText.
 */
package com.torletec.ecsmobileoffice.Function;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletec.ecsmobileoffice.AppInfo;
import com.torletec.ecsmobileoffice.R;
import com.torletec.ecsmobileoffice.Utility.ECSUtility;
import com.torletec.ecsmobileoffice.Utility.ExtensionUtility;

import java.util.HashMap;

/**
 * 分機表: ExtensionActivity (EA, 點選撥號) 與 ParticipantsActivity (PA, 勾選與會人員) 共用
 */
public class ExtensionFragment extends Fragment {
    @SuppressLint("StaticFieldLeak")
    private static Activity mActivity;
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    @SuppressLint("StaticFieldLeak")
    private static ListView lvExtension;
    @SuppressLint("StaticFieldLeak")
    private static SwipeRefreshLayout refreshExtLayout;
    @SuppressLint("StaticFieldLeak")
    private static TextView tvExtNoRecord;
    @SuppressLint("StaticFieldLeak")
    private static EditText etExtSearch;
    @SuppressLint("StaticFieldLeak")
    private static ImageButton btnExtSpeak;
    /**
     * Host code read from the arguments; it decides whether the confirm button shows and what an
     * empty search displays.
     */
    private static String FromActivity;
    /**
     * Unlike the static fields, this is per instance and is used only by onCreateView and onStart.
     */
    private SharedPreferences spSetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extension, container, false);

        mActivity = getActivity();
        mContext = mActivity;
        spSetting = mActivity.getSharedPreferences("ECSMobileOffice", Context.MODE_PRIVATE);
        // The arguments must carry FromActivity before the listeners below or ShowData compare it.
        FromActivity = getArguments().getString("FromActivity");

        lvExtension = view.findViewById(R.id.lvExtension);
        refreshExtLayout = view.findViewById(R.id.refreshExtLayout);
        tvExtNoRecord = view.findViewById(R.id.tvExtNoRecord);
        etExtSearch = view.findViewById(R.id.etExtSearch);
        btnExtSpeak = view.findViewById(R.id.btnExtSpeak);
        Button btnExtConfirm = view.findViewById(R.id.btnExtConfirm);

        // 輸入搜尋文字即查詢
        etExtSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                // This runs on every edit, including setText from setSearchText, so a voice result
                // starts a search too.
                ShowData();
            }
        });

        // 下拉重新同步分機表
        refreshExtLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The voice button is disabled while the download runs. Within this class, only
                // CheckSpeech can enable it again, because the field is private.
                StopSpeech();
                new ExtensionUtility.Call_WS_Download_Extension(mContext, mActivity, new ProgressDialog(mActivity),
                        lvExtension, refreshExtLayout, tvExtNoRecord, FromActivity).execute();
            }
        });

        // 語音搜尋, 結果由 Activity 的 onActivityResult 交回 setSearchText
        btnExtSpeak.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StopSpeech();
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // The intent is started from the activity, not the fragment, so the result reaches
                // the activity's onActivityResult under VOICE_RECOGNITION_REQUEST_CODE.
                mActivity.startActivityForResult(intent, AppInfo.VOICE_RECOGNITION_REQUEST_CODE);
            }
        });
        // Sets the initial state: the button is enabled only if some activity can handle the
        // speech intent.
        CheckSpeech();

        // 與會人員: 勾選的人員 AD 帳號以 ; 串接回傳
        if (FromActivity.equals("PA")) {
            btnExtConfirm.setVisibility(View.VISIBLE);
            btnExtConfirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String participants = "";
                    ListAdapter adapter = lvExtension.getAdapter();
                    if (adapter != null) {
                        for (int i = 0; i < adapter.getCount(); i++) {
                            // Adapter items are maps keyed msgCheck and msgADAccount; "Y".equals
                            // tolerates a missing msgCheck.
                            HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(i);
                            if ("Y".equals(map.get("msgCheck"))) {
                                // The separator goes only between entries: checking a and b gives
                                // "a;b", and checking none gives "".
                                if (!participants.equals("")) {
                                    participants += ";";
                                }
                                participants += map.get("msgADAccount").toString();
                            }
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("FromActivity", "PA");
                    bundle.putString("Participants", participants);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // RESULT_OK is returned even when nothing is checked, with Participants set to
                    // "".
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                }
            });
        } else {
            btnExtConfirm.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 確認 AD 帳號, 成功後 ECSUtility 呼叫 ShowData()
        if (!spSetting.getString("ECSADAccount", "").equals("")) {
            new ECSUtility.Call_WS_CheckAD(mContext, mActivity, null, "4", null, "2")
                    .execute(spSetting.getString("ECSADAccount", "").toLowerCase(), spSetting.getString("ECSADPWD", ""), "");
        }
    }

    /**
     * 依搜尋文字顯示分機表: 無搜尋文字時 EA 顯示全部, PA 提示輸入搜尋
     */
    public static void ShowData() {
        String filter = etExtSearch.getText().toString().trim();
        String type;
        // Typing " 12 " gives filter "12" and type "0" in either host; with an empty filter PA
        // gets "2" and EA gets "1".
        if (!filter.equals("")) {
            type = "0";
        } else if (FromActivity.equals("PA")) {
            type = "2";
        } else {
            type = "1";
        }
        ExtensionUtility.GetPhoneList(mContext, mActivity, lvExtension, filter, null, refreshExtLayout, type, tvExtNoRecord, FromActivity);
    }

    /**
     * 有語音辨識程式時才可按語音搜尋
     */
    public static void CheckSpeech() {
        PackageManager pm = mActivity.getPackageManager();
        // Flag 0 asks for every activity that handles the speech intent; any match enables the
        // button.
        boolean hasRecognizer = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).size() > 0;
        btnExtSpeak.setEnabled(hasRecognizer);
    }

    /**
     * 同步分機表或語音辨識進行中, 停用語音搜尋
     */
    public static void StopSpeech() {
        btnExtSpeak.setEnabled(false);
    }

    public static void setSearchText(String searchText) {
        etExtSearch.setText(searchText);
        // Moves the cursor to the end of the recognised text.
        etExtSearch.setSelection(etExtSearch.getText().length());
        // Re-enables voice search after a result, since the click handler disabled it.
        CheckSpeech();
    }

    /**
     * 語音辨識取消或失敗: 搜尋文字不變, 恢復語音搜尋
     */
    public static void StopSearchText() {
        // Only the button is restored; the search text and list stay as they were.
        CheckSpeech();
    }
}
