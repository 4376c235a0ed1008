/*
 * Shows the quick-add step of device setup: a tip asks the user to check the device indicator
 * light, and three buttons branch on what they see. One button opens GDeviceRouteActivity and one
 * opens GDeviceAddVoiceActivity. The third opens a power-tip dialog whose done button only closes
 * the dialog, so the user stays on this screen.
 */
package com.garderio.longcheng_android.Main.Device;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLDialog;

public class GDeviceAddQuickActivity extends GBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdevice_add_quick);

        makeView();
    }

    void makeView(){
        TextView tipLa=findViewById(R.id.tipLa);
        // The span range below indexes into this literal: characters 5 to 9 (end 10 exclusive) are
        // 指示灯状态, the indicator-light wording, and they are drawn in mainColor. Editing the text
        // means moving those indices.
        SpannableString ss=new SpannableString("请查看设备指示灯状态，并点击确认");
        ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.mainColor));
        ss.setSpan(colorSpan,5,10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tipLa.setText(ss);

        findViewById(R.id.waverBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GDeviceAddQuickActivity.this, GDeviceRouteActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.onBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GDeviceAddQuickActivity.this, GDeviceAddVoiceActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.offBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is a local captured by the done-button listener, so each tap on
                // offBtn builds a new dialog from dialog_device_power_tip and the listener
                // dismisses that one.
                QMLDialog dialog=new QMLDialog(GDeviceAddQuickActivity.this,R.layout.dialog_device_power_tip);
                dialog.show();

                dialog.findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }
}
