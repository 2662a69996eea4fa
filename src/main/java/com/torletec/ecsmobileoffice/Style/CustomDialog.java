package com.torletec.ecsmobileoffice.Style;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's wait dialog: a ProgressDialog drawn with the theme it is given (R.style.CustomDialog).
 */
public class CustomDialog extends ProgressDialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }
}
