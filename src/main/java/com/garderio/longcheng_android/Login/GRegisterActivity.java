/*
 * Creates an account. The user requests an SMS code, fills in the mobile number, the password
 * twice and the code, and must have the agreement box ticked. registerBtnClick checks these and
 * submits the code to SMSSDK. The handler registered in getSMSCode receives the verdict on the
 * main thread and, on success, doRegister sends the mobile number and password to
 * GUserNet.register. doRegisterFinished stores the user and token in GPub and opens
 * GFlutterActivity on an OK reply, while a 500 ms timer drives the resend countdown from the
 * static getCodeDate.
 */
package com.garderio.longcheng_android.Login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.Base.GWebActivity;
import com.garderio.longcheng_android.GFlutterActivity;
import com.garderio.longcheng_android.Net.GNetRev;
import com.garderio.longcheng_android.Net.GUserNet;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLNet.QMLNet;
import com.garderio.qmlkit.Widget.QMLNet.QMLNetRev;
import com.garderio.qmlkit.Widget.QMLRead;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GRegisterActivity extends GBaseActivity {

    EditText mobileEditView;
    EditText passwordEditView;
    EditText newPasswordEditView;
    EditText codeEditView;
    ImageView agreeImgView;

    private EventHandler eventHandler = null;
    /**
     * This field is static and separate from GMobileCodeActivity's, so this screen's countdown
     * survives reopening the screen but is not shared with the reset flow.
     */
    static Date getCodeDate;

    Timer timer = new Timer();
    Button codeBtn;
    Button registerBtn;

    /**
     * Starts as agreed. switchAgree flips it on each tap of the box or its label, and
     * registerBtnClick refuses to go on while it is false.
     */
    boolean agree = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gregister);

        bindAction();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick is posted to the UI thread, because the TimerTask runs on the Timer's
                // thread and timerRun changes codeBtn.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timerRun();
                    }
                });
            }
        };

        timer.schedule(timerTask, 0, 500);
    }

    void timerRun() {
        if (GRegisterActivity.getCodeDate == null) {
            return;
        }

        Date nowDate = new Date(System.currentTimeMillis());
        long elapsed = nowDate.getTime() - GRegisterActivity.getCodeDate.getTime();
        int seconds = (int) (elapsed / 1000);

        // Example: 59.9 s after a request, seconds is 59, so the button shows 1S后可获取 and stays
        // locked. It unlocks only once seconds exceeds 60, which happens at 61 s.
        if (seconds > 60) {
            codeBtn.setClickable(true);
            codeBtn.setText("获取验证码");
        } else {
            codeBtn.setClickable(false);
            codeBtn.setText((60 - seconds) + "S后可获取");
        }
    }

    void bindAction() {
        View loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to sign-in just closes this screen and returns to the one below it.
                finish();
            }
        });

        codeBtn = findViewById(R.id.codeBtn);
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSMSCode();
            }
        });

        mobileEditView = findViewById(R.id.mobileEditView);
        registerBtn = findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerBtnClick();
            }
        });

        passwordEditView = findViewById(R.id.passwordEditView);
        newPasswordEditView = findViewById(R.id.newPasswordEditView);
        codeEditView = findViewById(R.id.codeEditView);

        agreeImgView = findViewById(R.id.agreeImgView);
        agreeImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAgree();
            }
        });

        // Tapping the label area toggles the same flag as tapping the checkbox image.
        View agreeLa = findViewById(R.id.protocolFlagLa);
        agreeLa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAgree();
            }
        });

        View protocolLa = findViewById(R.id.protocolLa);
        protocolLa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoProtocolActivity();
            }
        });


    }

    /**
     * Flips agree first, then picks the checkbox drawable from the new value, so the image and the
     * flag stay in step.
     */
    void switchAgree() {
        agree = !agree;
        Drawable drawable;
        if (agree) {
            drawable = getResources().getDrawable(R.mipmap.icon_checkbox_selected);
        } else {
            drawable = getResources().getDrawable(R.mipmap.icon_checkbox_default);
        }
        agreeImgView.setImageDrawable(drawable);
    }

    void gotoProtocolActivity() {
        Intent intent = new Intent(this, GWebActivity.class);
        Bundle bundle = new Bundle();
        // The web screen is given its address and title through these two extras.
        bundle.putString(GWebActivity.URL_KEY, GPub.URL_USER_PROTOCOL);
        bundle.putString(GWebActivity.TITLE_KEY, "用户协议");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    void getSMSCode() {
        String mobile = QMLRead.getStr(mobileEditView.getText());
        if (TextUtils.isEmpty(mobile)) {
            showMsg("请输入手机号");
            return;
        }

        // Removing the old handler first keeps just one registered, so after a second request each
        // result is handled once.
        if (eventHandler != null) {
            SMSSDK.unregisterEventHandler(eventHandler);
            eventHandler = null;
        }

        eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // The event, result and data are packed into a Message and handled by a Handler on
                // the main looper, so the toasts and button changes run on the UI thread.
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        int event = msg.arg1;
                        int result = msg.arg2;
                        Object data = msg.obj;
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            if (result == SMSSDK.RESULT_COMPLETE) {
                                showMsg("短信验证码已发送");
                                // 短信证码已发送
                            } else {
                                // 验证码发送失败
                                Log.i("tag", "SMS handleMessage: "+data);
                                ((Throwable) data).printStackTrace();
                                showMsg("验证码发送失败");
                                // Clearing getCodeDate stops timerRun from overriding the button.
                                // The button is unlocked at once so the user can request again.
                                GRegisterActivity.getCodeDate = null;
                                codeBtn.setClickable(true);
                                codeBtn.setText("获取验证码");

                            }
                        } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            if (result == SMSSDK.RESULT_COMPLETE) {
                                // A correct code is the only path to doRegister, so the register
                                // request is sent only after SMSSDK accepts the code.
                                doRegister();
                            } else {
                                ((Throwable) data).printStackTrace();
                                showMsg("验证码错误");
                                // On a wrong code the indicator is hidden and registerBtn becomes
                                // clickable again, so the user can correct the code.
                                dismissProgressHUD();
                                registerBtn.setClickable(true);
                            }
                        }

                        // Returning false lets the Handler's own handleMessage run as well, which
                        // does nothing for a Handler that is not subclassed.
                        return false;
                    }
                }).sendMessage(msg);

            }
        };
        SMSSDK.registerEventHandler(eventHandler);
        SMSSDK.getVerificationCode("86", mobile);

        // The countdown starts when the request is sent; a failure event clears it.
        GRegisterActivity.getCodeDate = new Date(System.currentTimeMillis());
    }

    void registerBtnClick() {
        // The checks run in the order below and stop at the first failure, so each tap shows at
        // most one prompt. The agreement is checked first, before any field.
        if (!agree) {
            showMsg("请阅读并同意《用户协议》");
            return;
        }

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

        String newPassword = QMLRead.getStr(newPasswordEditView.getText());
        if (TextUtils.isEmpty(newPassword)) {
            showMsg("请再次输入密码");
            return;
        }

        if (!password.equals(newPassword)) {
            showMsg("两次输入密码不一致");
            return;
        }

        String code = QMLRead.getStr(codeEditView.getText());
        if (TextUtils.isEmpty(code)) {
            showMsg("请输入验证码");
            return;
        }

        // Only the handler that a code request registers hears whether the code is right.
        if (eventHandler == null) {
            showMsg("请先获取验证码");
            return;
        }

        showProgressHUD();
        // The button stays unclickable through both the SMS check and the register request. A
        // wrong-code event or doRegisterFinished makes it clickable again.
        registerBtn.setClickable(false);
        SMSSDK.submitVerificationCode("86", mobile, code);
    }

    void doRegister() {
        // The mobile number and password are read from the fields again at this point, so any
        // edits made while the code was being checked are what gets sent.
        GUserNet.register(QMLRead.getStr(mobileEditView.getText()), QMLRead.getStr(passwordEditView.getText()), new QMLNet.QMLNetCallback() {
            @Override
            public ValueType valueType() {
                return ValueType.JSON;
            }

            @Override
            public void complete(Boolean success, String str) {
                doRegisterFinished(str);
            }

            @Override
            public void complete(Boolean success, QMLNetRev<HashMap<String, Object>> object) {

            }

            @Override
            public void complete(Boolean success, byte[] data) {

            }
        });
    }

    void doRegisterFinished(String json) {
        dismissProgressHUD();
        // Re-enabling the button before parsing means every outcome below, including a null body,
        // leaves the button usable.
        registerBtn.setClickable(true);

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
            GPub.setUser(object.getData());
            GPub.setToken(object.getData().getToken());
            String mobile = QMLRead.getStr(mobileEditView.getText());
            // The phone stored with the user is the text still in the field, not a value from the
            // reply.
            GPub.user.setPhone(mobile);
            GPub.saveUserToken(this);

            Intent intent = new Intent(this, GFlutterActivity.class);
            startActivity(intent);
            // Unlike the sign-in screen, which only finishes itself, this calls finishAllActivity
            // after starting GFlutterActivity.
            finishAllActivity();
        } else {
            showMsg(object.getMsg());
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the ticks and detaching the handler means no timer or SMS callback touches this
        // screen's views after it is destroyed.
        timer.cancel();
        if (eventHandler != null) {
            SMSSDK.unregisterEventHandler(eventHandler);
            eventHandler = null;
        }
    }
}
