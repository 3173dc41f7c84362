// Stand-in for the norbsoft typeface-helper library (not served to this build): sets a styled
// (typeface-spanned) title on the support action bar.
package com.norbsoft.typefacehelper;

import android.support.v7.app.ActionBar;
import android.text.SpannableString;

public class ActionBarHelper {

    public static void setTitle(ActionBar actionBar, SpannableString title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
