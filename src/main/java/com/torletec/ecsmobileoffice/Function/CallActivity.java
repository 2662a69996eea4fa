/*
 * Shows a colleague's extension and name from the launching intent and, when the call button is
 * tapped, starts a call to that extension. The dial type saved in shared preferences decides which
 * of three SIP client packages is tried first and which follow. When none is installed, or the
 * dial type is 4, the platform dialer opens with a tel URI instead. Any failure while building or
 * starting the intent is shown in an error dialog, and the screen closes itself when the user
 * comes back to it.
 */
package com.torletec.ecsmobileoffice.Function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletec.ecsmobileoffice.Common.CommonUtility;
import com.torletec.ecsmobileoffice.R;

public class CallActivity extends Activity {
    private Context mContext;
    private Activity mActivity;
    public String phoneExt, ADAccount, phoneUser;
    private SharedPreferences spSetting;
    private TextView txtWorkPhone2, txtUserName, tvInputMessage;
    private EditText etMessage;
    private ImageView iv_Send;
    private LinearLayout llSendMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        mContext = this;
        mActivity = this;
        spSetting = getSharedPreferences("ECSMobileOffice", Context.MODE_PRIVATE);

        // getExtras is dereferenced at once, so the caller must always supply the PhoneExt,
        // PhoneUser and ADAccount extras.
        Bundle bundle = this.getIntent().getExtras();
        phoneExt = bundle.getString("PhoneExt");
        phoneUser = bundle.getString("PhoneUser");
        ADAccount = bundle.getString("ADAccount");

        txtWorkPhone2 = (TextView) findViewById(R.id.txtWorkPhone2);
        txtUserName = (TextView) findViewById(R.id.txtUserName);

        // Only the first five characters of the extension are shown and later dialed, e.g. "12345
        // ext" becomes "12345". A shorter value makes substring throw here, outside the click
        // handler's try block.
        txtWorkPhone2.setText(phoneExt.substring(0, 5));
        // Reads the PhoneUser extra again through getSerializable; a String value passes the
        // CharSequence cast.
        txtUserName.setText((CharSequence) bundle.getSerializable("PhoneUser"));
        etMessage = (EditText) findViewById(R.id.etMessage);
        iv_Send = (ImageView) findViewById(R.id.iv_Send);
        tvInputMessage = (TextView) findViewById(R.id.tvInputMessage);
        llSendMessage = (LinearLayout) findViewById(R.id.phone_call_ll4);

        ImageButton iv_phonecall = (ImageButton) findViewById(R.id.iv_phonecall);
        iv_phonecall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // One intent is built up through the branches below: an explicit component
                    // with a sip URI when a client is found, otherwise the dial action with a tel
                    // URI set further down.
                    Intent intent = new Intent();

                    // 依撥號設定的偏好順序尋找已安裝的 SIP 軟體
                    boolean hasApp = false;
                    // Dial type 1 tries the first package, then the second, then the third, each
                    // through CommonUtility.checkApkExist, and dials e.g. sip:12345. Type 4 is the
                    // default when nothing was saved.
                    if (spSetting.getInt("ECSAccountDialType", 4) == 1) {
                        hasApp = CommonUtility.checkApkExist(mContext, "com.media5corp.m5f.Media5fone");
                        if (hasApp == true) {
                            intent.setClassName("com.media5corp.m5f.Media5fone", "com.media5corp.m5f.Common.CActStartUp");
                            intent.setData(Uri.parse("sip:" + txtWorkPhone2.getText()));
                        } else {
                            hasApp = CommonUtility.checkApkExist(mContext, "com.zoiper.android.app");
                            if (hasApp == true) {
                                intent.setClassName("com.zoiper.android.app", "com.zoiper.android.ui.MainActivity");
                                intent.setData(Uri.parse("sip:" + txtWorkPhone2.getText()));
                            } else {
                                hasApp = CommonUtility.checkApkExist(mContext, "com.vimtura.vimphone");
                                if (hasApp == true) {
                                    intent.setClassName("com.vimtura.vimphone", "com.vimtura.vimphone.LinphoneLauncherActivity");
                                    intent.setData(Uri.parse("sip:" + txtWorkPhone2.getText()));
                                }
                            }
                        }
                    } else if (spSetting.getInt("ECSAccountDialType", 4) == 2) {
                        hasApp = CommonUtility.checkApkExist(mContext, "com.zoiper.android.app");
                        if (hasApp == true) {
                            intent.setClassName("com.zoiper.android.app", "com.zoiper.android.ui.MainActivity");
                            intent.setData(Uri.parse("sip:" + txtWorkPhone2.getText()));
                        } else {
                            hasApp = CommonUtility.checkApkExist(mContext, "com.media5corp.m5f.Media5fone");
                            if (hasApp == true) {
                                intent.setClassName("com.media5corp.m5f.Media5fone", "com.media5corp.m5f.Common.CActStartUp");
                                intent.setData(Uri.parse("sip:" + txtWorkPhone2.getText()));
                            } else {
                                hasApp = CommonUtility.checkApkExist(mContext, "com.vimtura.vimphone");
                                if (hasApp == true) {
                                    intent.setClassName("com.vimtura.vimphone", "com.vimtura.vimphone.LinphoneLauncherActivity");
                                    intent.setData(Uri.parse("sip:" + txtWorkPhone2.getText()));
                                }
                            }
                        }

                    } else if (spSetting.getInt("ECSAccountDialType", 4) == 3) {
                        hasApp = CommonUtility.checkApkExist(mContext, "com.vimtura.vimphone");
                        if (hasApp == true) {
                            intent.setClassName("com.vimtura.vimphone", "com.vimtura.vimphone.LinphoneLauncherActivity");
                            intent.setData(Uri.parse("sip:" + txtWorkPhone2.getText()));
                        } else {
                            hasApp = CommonUtility.checkApkExist(mContext, "com.media5corp.m5f.Media5fone");
                            if (hasApp == true) {
                                intent.setClassName("com.media5corp.m5f.Media5fone", "com.media5corp.m5f.Common.CActStartUp");
                                intent.setData(Uri.parse("sip:" + txtWorkPhone2.getText()));
                            } else {
                                hasApp = CommonUtility.checkApkExist(mContext, "com.zoiper.android.app");
                                if (hasApp == true) {
                                    intent.setClassName("com.zoiper.android.app", "com.zoiper.android.ui.MainActivity");
                                    intent.setData(Uri.parse("sip:" + txtWorkPhone2.getText()));
                                }
                            }
                        }
                    }
                    // Dial type 4 matches none of the branches above and goes to the dialer below.
                    // Any other unknown value takes the same path, because hasApp stays false.
                    if (spSetting.getInt("ECSAccountDialType", 4) == 4) {
                        hasApp = false;
                    }

                    // 沒有可用的 SIP 軟體時改用一般電話撥號
                    if (hasApp == false) {
                        // ACTION_DIAL only opens the dialer with the number filled in, so the user
                        // still confirms the call. The tel URI puts the constant prefix and a
                        // comma before the extension.
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:0200000000," + txtWorkPhone2.getText()));
                    }
                    // An explicit component that cannot be resolved throws here, and the catch
                    // shows the exception text in a dialog.
                    startActivity(intent);
                } catch (Exception ex) {
                    CommonUtility.showDialog(ex.toString(), "Error Message", mActivity);
                }
            }
        });
    }

    /**
     * Closes whenever the screen is restarted, e.g. when the user returns from the SIP client or
     * dialer, so the next call starts from a fresh intent.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        finish();
    }
}
