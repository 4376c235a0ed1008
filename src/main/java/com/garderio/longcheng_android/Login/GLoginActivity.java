/*
 * Runs the sign-in screen: it checks the mobile number and password, sends them through
 * GUserNet.login, and on an OK reply stores the user and token in GPub before opening
 * GFlutterActivity. The register and forgot-password buttons only start GRegisterActivity and
 * GMobileCodeActivity. Control passes from the login button to doLogin, then from the network
 * callback's string result to doLoginFinished, which hides the progress indicator.
 */
package com.garderio.longcheng_android.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.GFlutterActivity;
import com.garderio.longcheng_android.Net.GNetRev;
import com.garderio.longcheng_android.Net.GUserNet;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLNet.QMLNet;
import com.garderio.qmlkit.Widget.QMLNet.QMLNetRev;
import com.garderio.qmlkit.Widget.QMLRead;

import java.lang.reflect.Type;
import java.util.HashMap;

public class GLoginActivity extends GBaseActivity {

    EditText mobileEditView;
    EditText passwordEditView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glogin);

        bindView();

    }

    /**
     * Wires the three buttons and caches both fields. It must run after setContentView, because
     * each findViewById here looks up a view of that layout. The mobile field is prefilled with
     * the number GPub holds.
     */
    void bindView() {
        View loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        View registerBtn = findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GLoginActivity.this,GRegisterActivity.class);
                startActivity(intent);
            }
        });

        View forgotPsdBtn = findViewById(R.id.forgotPsdBtn);
        forgotPsdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GLoginActivity.this, GMobileCodeActivity.class);
                startActivity(intent);
            }
        });

        mobileEditView = findViewById(R.id.mobileEditView);
        passwordEditView = findViewById(R.id.passwordEditView);
        mobileEditView.setText(QMLRead.getStr(GPub.getMobile()));
    }

    /**
     * The checks run in order, so with both fields empty only the mobile prompt shows and no
     * request is sent. The progress indicator starts only once both checks pass.
     */
    void doLogin() {
        String mobile = QMLRead.getStr(mobileEditView.getText());
        if (TextUtils.isEmpty(mobile)) {
            showMsg("请输入手机号");
            return;
        }
        String password = QMLRead.getStr(passwordEditView.getText());
        if (TextUtils.isEmpty(password)) {
            showMsg("请输入密码");
            return;
        }

        showProgressHUD();
        // Only the String overload of complete does any work, because valueType asks for JSON; the
        // map and byte overloads stay empty. The outcome is taken from the code in the parsed
        // reply.
        GUserNet.login(mobile, password, new QMLNet.QMLNetCallback() {
            @Override
            public ValueType valueType() {
                return ValueType.JSON;
            }

            @Override
            public void complete(Boolean success, String str) {
                doLoginFinished(str);
            }

            @Override
            public void complete(Boolean success, QMLNetRev<HashMap<String, Object>> object) {

            }

            @Override
            public void complete(Boolean success, byte[] data) {

            }
        });

    }

    void doLoginFinished(String json) {
        // Hiding the indicator first means every exit path below, including the early returns,
        // leaves the screen usable.
        dismissProgressHUD();

        Gson gson = new Gson();
        Type type = new TypeToken<GNetRev<GUser>>() {
        }.getType();
        // Gson returns null for a null or empty body, and the next check turns that into the
        // no-data message.
        GNetRev<GUser> object = gson.fromJson(json, type);
        if (object == null) {
            showNetNoDataMsg();
            return;
        }

        // When GPub.checkToken rejects the code, this method stops without showing anything
        // itself.
        if (!GPub.checkToken(object.getCode())) {
            return;
        }

        if (object.getCode() == GNetRev.OK) {
            // The phone stored with the user is the text still in the field, not a value from the
            // reply. saveUserToken is called only after the user, token and phone are all set.
            String mobile = QMLRead.getStr(mobileEditView.getText());
            GPub.setUser(object.getData());
            GPub.setToken(object.getData().getToken());
            GPub.user.setPhone(mobile);
            GPub.saveUserToken(this);

            Intent intent = new Intent(this, GFlutterActivity.class);
            startActivity(intent);
            // Finishing removes the sign-in screen, so back does not return to it after a
            // successful login.
            finish();
        } else {
            showMsg(object.getMsg());
        }
    }


}
