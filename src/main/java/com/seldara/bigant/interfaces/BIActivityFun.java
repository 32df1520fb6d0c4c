/*
 * Declares title updating, activity finishing and access to a title-bar function button.
 */
package com.seldara.bigant.interfaces;

import android.widget.ImageButton;

public interface BIActivityFun {
    public void updateTitle(String title);
    public void finishActivity();
    public ImageButton getTitleBarFunctionBtn();
}
