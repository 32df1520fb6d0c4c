/*
 * Base activity that requests a title-less window before the superclass onCreate runs.
 */
package com.norravo.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class RTCActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }


}
