/*
 * Collects a feedback title and body, validates both, and submits them through
 * `GUserNet.feedback`. Validation runs in order title then body and stops at the first empty field
 * with a prompt, so no request is sent. The progress HUD shown before the request is dismissed in
 * `feedbackFinished`, which parses the reply and closes the screen only on success.
 */
package com.garderio.longcheng_android.Main.Mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Net.GNetRev;
import com.garderio.longcheng_android.Net.GUserNet;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLInputView.QMLInputView;
import com.garderio.qmlkit.Widget.QMLNet.QMLNet;
import com.garderio.qmlkit.Widget.QMLNet.QMLNetRev;
import com.garderio.qmlkit.Widget.QMLRead;

import java.util.HashMap;

public class GFeedbackActivity extends GBaseActivity {

    QMLInputView titleInputView;
    QMLInputView cntInputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gfeedback);
        bindView();
    }

    void bindView(){
        titleInputView = findViewById(R.id.titleInputView);
        cntInputView = findViewById(R.id.cntInputView);
        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnClick();
            }
        });
    }

    /**
     * `QMLRead.getStr` turns the editable text into a string that `TextUtils.isEmpty` can test for
     * both null and empty.
     */
    void btnClick(){
        String title = QMLRead.getStr(titleInputView.getEditText().getText());
        if (TextUtils.isEmpty(title)){
            showMsg("请输入标题");
            return;
        }
        String cnt = QMLRead.getStr(cntInputView.getEditText().getText());
        if (TextUtils.isEmpty(cnt)){
            showMsg("请输入您的反馈意见");
            return;
        }
        showProgressHUD();
        GUserNet.feedback(title, cnt, new QMLNet.QMLNetCallback() {
            @Override
            public ValueType valueType() {
                return ValueType.JSON;
            }

            @Override
            public void complete(Boolean isSuccess, String msg) {
                feedbackFinished(msg);
            }

            @Override
            public void complete(Boolean isSuccess, QMLNetRev<HashMap<String, Object>> rev) {}

            @Override
            public void complete(Boolean isSuccess, byte[] bytes) {}
        });
    }

    void feedbackFinished(String msg){
        dismissProgressHUD();
        Gson gson = new Gson();
        // A `TypeToken` keeps the generic `GNetRev<HashMap>` type so Gson fills `data` as a map.
        GNetRev<HashMap<String,Object>> net = gson.fromJson(msg,new TypeToken<GNetRev<HashMap<String,Object>>>(){}.getType());
        // On success the server message is shown and the screen closes; otherwise the message is
        // shown and the inputs stay filled for another try.
        if (net.getCode() == GNetRev.OK){
            showMsg(net.getMsg());
            finish();
        }else {
            showMsg(net.getMsg());
        }
    }

}
