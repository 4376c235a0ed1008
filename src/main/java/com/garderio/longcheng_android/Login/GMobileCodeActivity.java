/*
 * Verifies a mobile number with an SMS code before a password reset. getSMSCode registers an
 * SMSSDK event handler and requests a code. nextBtnClick submits the typed code, and the handler,
 * running on the main thread, either calls doNext, which passes the number to GPsdResetActivity,
 * or restores the button. A 500 ms timer reads the static getCodeDate to keep codeBtn locked with
 * a countdown for about 60 seconds after a request. onDestroy cancels the timer and unregisters
 * the handler, so events stop reaching this screen.
 */
package com.garderio.longcheng_android.Login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLRead;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class GMobileCodeActivity extends GBaseActivity {

    EditText mobileEditView;
    EditText codeEditView;
    Button codeBtn;
    Button nextBtn;

    private EventHandler eventHandler = null;
    /**
     * This field is static, so all instances of this screen share it and the countdown carries on
     * if the screen is closed and reopened. Null means no countdown is running.
     */
    static Date getCodeDate;

    /**
     * There is one Timer per screen. It is cancelled in onDestroy, and a cancelled Timer cannot be
     * scheduled again.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmobile_code);

        bindAction();


        // When GPub already holds the user's phone, the field is filled in and locked, so the code
        // can only be sent to that number.
        String mobile = QMLRead.getStr(GPub.user.getPhone());
        if (!TextUtils.isEmpty(mobile)) {
            mobileEditView.setText(mobile);
            mobileEditView.setEnabled(false);
        }

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so timerRun is posted to the UI
                // thread because it changes codeBtn.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timerRun();
                    }
                });
            }
        };

        // The first tick runs at once and then every 500 ms, so the countdown text updates at
        // least once a second.
        timer.schedule(timerTask, 0, 500);
    }

    void timerRun() {
        if (GMobileCodeActivity.getCodeDate == null) {
            return;
        }

        Date nowDate = new Date(System.currentTimeMillis());
        long elapsed = nowDate.getTime() - GMobileCodeActivity.getCodeDate.getTime();
        int seconds = (int) (elapsed / 1000);

        // Example: a request made 12.3 s ago gives elapsed 12300 and seconds 12, so the button
        // shows 48S后可获取 and cannot be clicked. Because integer division floors, the text reads 0S
        // at seconds 60, and the button unlocks only once seconds reaches 61.
        if (seconds > 60) {
            codeBtn.setClickable(true);
            codeBtn.setText("获取验证码");
        } else {
            codeBtn.setClickable(false);
            codeBtn.setText((60 - seconds) + "S后可获取");
        }
    }

    void bindAction() {
        nextBtn = findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextBtnClick();
            }
        });

        mobileEditView = findViewById(R.id.mobileEditView);
        codeEditView = findViewById(R.id.codeEditView);
        codeBtn = findViewById(R.id.codeBtn);
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSMSCode();
            }
        });

    }

    void getSMSCode() {
        String mobile = QMLRead.getStr(mobileEditView.getText());
        if (TextUtils.isEmpty(mobile)) {
            showMsg("请输入手机号");
            return;
        }

        // Removing the old handler first keeps just one registered, so after a second request each
        // result is handled once, not twice.
        if (eventHandler != null) {
            SMSSDK.unregisterEventHandler(eventHandler);
            eventHandler = null;
        }

        eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // afterEvent copies the event, result and data into a Message and sends it to a
                // new Handler on the main looper. This way the toasts and button changes run on
                // the UI thread whichever thread calls afterEvent.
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
                                // The button is unlocked at once so the user can retry.
                                GMobileCodeActivity.getCodeDate = null;
                                codeBtn.setClickable(true);
                                codeBtn.setText("获取验证码");

                            }
                        } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            if (result == SMSSDK.RESULT_COMPLETE) {
                                // A correct code goes straight to the reset screen.
                                doNext();
                            } else {
                                ((Throwable) data).printStackTrace();
                                showMsg("验证码错误");
                                // On a wrong code the indicator is hidden and nextBtn is made
                                // clickable again, undoing what nextBtnClick set.
                                dismissProgressHUD();
                                nextBtn.setClickable(true);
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

        // The countdown starts when the request is sent, not when the SDK confirms it; a failure
        // event clears it again.
        GMobileCodeActivity.getCodeDate = new Date(System.currentTimeMillis());
    }

    void nextBtnClick() {
        String mobile = QMLRead.getStr(mobileEditView.getText());
        if (TextUtils.isEmpty(mobile)) {
            showMsg("请输入手机号");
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
        // nextBtn stays unclickable until the handler reports a wrong code, so repeated taps
        // cannot submit the code again in the meantime.
        nextBtn.setClickable(false);

        // The same "86" value used in the code request is passed with the number and code. The
        // verdict comes back to the handler as an EVENT_SUBMIT_VERIFICATION_CODE event.
        SMSSDK.submitVerificationCode("86", mobile, code);
    }

    void doNext() {
        // Passes the verified number under KEY_PHONE. The screen then finishes, so going back from
        // the reset screen skips this verification step.
        Intent intent = new Intent(this, GPsdResetActivity.class);
        String mobile = QMLRead.getStr(mobileEditView.getText());
        Bundle bundle = new Bundle();
        bundle.putString(GPsdResetActivity.KEY_PHONE, mobile);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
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
