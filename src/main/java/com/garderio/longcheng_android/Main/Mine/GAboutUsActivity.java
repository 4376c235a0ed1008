/*
 * Shows the static about-us screen by inflating its layout onto the shared base activity; it loads
 * no data and handles no input.
 */
package com.garderio.longcheng_android.Main.Mine;

import android.os.Bundle;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.R;

public class GAboutUsActivity extends GBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gabout_us);
    }
}
