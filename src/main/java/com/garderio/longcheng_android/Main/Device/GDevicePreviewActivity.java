/*
 * Hosts one GDeviceFragment in R.id.cntView and hands it the launching intent's extras.
 * onNewIntent stores a new intent so that onStart passes its extras to the existing fragment
 * through setArguments, which reloads the point details.
 */
package com.garderio.longcheng_android.Main.Device;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.R;

public class GDevicePreviewActivity extends GBaseActivity {
    private GDeviceFragment deviceFragment;

    Bundle bundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdevice_preview);
        Intent intent = getIntent();
        bundle = intent.getExtras();
        makeView();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // must store the new intent unless getIntent() will return the old one
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if( deviceFragment != null)
        {
            Intent intent = getIntent();
            bundle = intent.getExtras();
            deviceFragment.setArguments(bundle);
        }
    }

    void makeView()
    {
        FragmentManager manager= getSupportFragmentManager();
        FragmentTransaction transaction=manager.beginTransaction();
        // The fragment is created and added only on the first makeView; later calls just show it.
        if( deviceFragment == null)
        {
            deviceFragment = new GDeviceFragment();
            if(bundle != null)
            {
                deviceFragment.setArguments(bundle);
            }
            transaction.add(R.id.cntView, deviceFragment);
        }
        transaction.show(deviceFragment);
        transaction.commit();
    }
}
