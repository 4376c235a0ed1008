/*
 * Shows the voice-prompt step of device setup, asking whether the device gave a voice prompt. The
 * confirm button moves on to GDeviceRouteActivity. Either of the two other buttons opens a dialog
 * saying the device needs a reset, and its done button closes the dialog and also finishes this
 * activity, so the user goes back to the screen that started it.
 */
package com.garderio.longcheng_android.Main.Device;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLDialog;

public class GDeviceAddVoiceActivity extends GBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdevice_add_voice);

        makeView();
    }

    void makeView(){
        TextView tipLa=findViewById(R.id.tipLa);
        // Characters 5 to 8 of this literal (end 9 exclusive), 语音提示, get the mainColor span, so
        // the indices must follow any change to the text.
        SpannableString ss=new SpannableString("请确认设备语音提示，并点击确认");
        ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.mainColor));
        ss.setSpan(colorSpan,5,9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tipLa.setText(ss);

        findViewById(R.id.voiceWaitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GDeviceAddVoiceActivity.this, GDeviceRouteActivity.class);
                startActivity(intent);
            }
        });

        Button prevBtn=findViewById(R.id.voiceOtherBtn);
        Button noVoiceBtn=findViewById(R.id.noVoiceBtn);

        // One listener serves both voiceOtherBtn and noVoiceBtn, since both answers lead to the
        // same reset dialog.
        View.OnClickListener clk=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetDialog();
            }
        };

        prevBtn.setOnClickListener(clk);
        noVoiceBtn.setOnClickListener(clk);
    }

    void showResetDialog(){
        QMLDialog dialog=new QMLDialog(GDeviceAddVoiceActivity.this,R.layout.dialog_device_need_reset);
        dialog.show();

        dialog.findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }
}
