/*
 * Base activity for screens to extend, giving them a shared back stack, a reusable progress
 * spinner, text-to-speech and toasts. onCreate appends each instance to the static activities list
 * and hands it to GPub as the most recently created activity. onDestroy removes it, so the list
 * holds live activities in creation order. The finish helpers walk that list, and setContentView
 * routes a title bar back button to goBack.
 */
package com.garderio.longcheng_android.Base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechSynthesizer;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garderio.longcheng_android.Main.GMainActivity;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLTitleBar.QMLTitleBar;

import java.util.ArrayList;
import java.util.List;

public class GBaseActivity extends AppCompatActivity {
    public GBaseActivity(){
    }

    public static List<GBaseActivity> activities = new ArrayList<GBaseActivity>();

    private KProgressHUD progressHUD = null;
    /**
     * Builds the spinner once and reuses it until dismissProgressHUD clears the field, after which
     * the next call builds a new one.
     */
    public void showProgressHUD(){
        if(progressHUD == null){
            progressHUD = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        }
        progressHUD.show();
    }

    public void dismissProgressHUD(){
        if(progressHUD != null){
            progressHUD.dismiss();
            progressHUD = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GPub.setActivity(this);
        activities.add(this);
    }
    private SpeechSynthesizer speechSynthesizer = null;
    /**
     * The synthesizer is created on first use with the cloud engine and reused afterwards; the
     * init result code is ignored.
     */
    public void speak(String txt){
        if(speechSynthesizer == null){
            speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, new InitListener() {
                @Override
                public void onInit(int code) {
                }
            });
            speechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        }
        speechSynthesizer.startSpeaking(txt, null);
    }
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        QMLTitleBar titleBar = findViewById(R.id.titleBar);
        if(titleBar != null){
            titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    protected void goBack(){
        finish();
    }

    /**
     * Finishes every activity registered after this one: with [Main, A, B, C] and a call from A, B
     * and C finish. finish only schedules destruction and removal happens later in onDestroy, so
     * indices stay stable during the loop.
     */
    protected void finishAllTopActivity(){
        boolean afterThis = false;
        for (int i = 0; i < activities.size(); i++) {
            GBaseActivity activity = activities.get(i);
            if(afterThis){
                activity.finish();
            }else{
                if(activity == this){
                    afterThis = true;
                }
            }
        }
    }

    /**
     * The cut point is the first GMainActivity: [Login, Main, A, B] finishes A and B, and with no
     * GMainActivity in the list nothing is finished.
     */
    protected void popToMain(){
        boolean afterMain = false;
        for (int i = 0; i < activities.size(); i++) {
            GBaseActivity activity = activities.get(i);
            if(afterMain){
                activity.finish();
            }else{
                if(activity instanceof GMainActivity){
                    afterMain = true;
                }
            }
        }
    }

    protected void finishAllActivity(){
        for (int i = 0; i < activities.size(); i++) {
            GBaseActivity activity = activities.get(i);
            activity.finish();
        }
    }


    /**
     * Posts to the UI thread so callbacks running on background threads can call it directly.
     */
    public void showMsg(final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GBaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showNetNoDataMsg(){
        showMsg("通讯异常");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("GBaseActivity", getClass().toString() + " onDestroy");
        activities.remove(this);
        dismissProgressHUD();
    }
}
