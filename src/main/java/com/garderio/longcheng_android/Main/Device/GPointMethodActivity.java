/*
 * Shows the static activity_gpoint_method layout; GDeviceFragment opens it from its function
 * button.
 */
package com.garderio.longcheng_android.Main.Device;

import android.os.Bundle;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.R;

public class GPointMethodActivity extends GBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpoint_method);
    }
}
