/*
 * Base for layout pages that each subclass must be able to redraw on demand through refresh().
 */
package com.torletec.ecsmobileoffice.Common;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class PageView extends RelativeLayout {

    public PageView(Context context) {
        super(context);
    }

    public abstract void refresh();

}
