/*
 * Sets a new password for the phone number handed over under KEY_PHONE. doAction checks that both
 * entries are filled in and match, then sends them with GUserNet.modifyPsd. modifyPsdFinished
 * closes the screen on an OK reply and otherwise shows the server's message.
 */
package com.garderio.longcheng_android.Login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Net.GNetRev;
import com.garderio.longcheng_android.Net.GUserNet;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLNet.QMLNet;
import com.garderio.qmlkit.Widget.QMLNet.QMLNetRev;
import com.garderio.qmlkit.Widget.QMLRead;

import java.lang.reflect.Type;
import java.util.HashMap;

public class GPsdResetActivity extends GBaseActivity {

    /**
     * This is the extra key used to pass the phone number; GMobileCodeActivity sets it before
     * starting this screen.
     */
    public static final String KEY_PHONE = "KEY_PHONE";

    EditText passwordEditView;
    EditText newPasswordEditView;
    /**
     * Stays empty when the intent has no extras or no KEY_PHONE, and in that case the empty value
     * is what modifyPsd receives.
     */
    String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpsd_reset);

        bindAction();
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            phone = bundle.getString(KEY_PHONE,"");
        }

    }

    void bindAction() {
        passwordEditView = findViewById(R.id.passwordEditView);
        newPasswordEditView = findViewById(R.id.newPasswordEditView);

        View doneBtn = findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAction();
            }
        });
    }

    void doAction() {
        String psd = QMLRead.getStr(passwordEditView.getText());
        if (TextUtils.isEmpty(psd)) {
            showMsg("请输入新密码");
            return;
        }
        String newPsd = QMLRead.getStr(newPasswordEditView.getText());
        if (TextUtils.isEmpty(newPsd)) {
            showMsg("请再次输入新密码");
            return;
        }

        // The two entries must be equal. Once they match, only the first one is sent.
        if ( !psd.equals(newPsd)) {
            showMsg("两次输入密码不一致");
            return;
        }

        showProgressHUD();
        // Only the String callback is used, because valueType asks for JSON.
        GUserNet.modifyPsd(phone, psd, new QMLNet.QMLNetCallback() {
            @Override
            public ValueType valueType() {
                return ValueType.JSON;
            }

            @Override
            public void complete(Boolean success, String str) {
                modifyPsdFinished(str);
            }

            @Override
            public void complete(Boolean success, QMLNetRev<HashMap<String, Object>> object) {

            }

            @Override
            public void complete(Boolean success, byte[] data) {

            }
        });


    }

    void modifyPsdFinished(String json) {
        dismissProgressHUD();

        Gson gson = new Gson();
        Type type = new TypeToken<GNetRev<HashMap<String, Object>>>() {
        }.getType();
        // The data is parsed as a plain map and never read; only the code and msg decide the
        // outcome. Unlike sign-in, no checkToken step runs here.
        GNetRev<HashMap<String, Object>> object = gson.fromJson(json, type);
        if (object == null) {
            showNetNoDataMsg();
            return;
        }

        if (object.getCode() == GNetRev.OK) {
            showMsg("修改密码成功");
            // Finishing returns to whichever screen is below this one in the back stack.
            finish();
        } else {
            showMsg(object.getMsg());
        }
    }
}
