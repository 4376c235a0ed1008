/*
 * Launch screen that asks for protocol consent on first run, then sends the user to login or to
 * the Flutter screen depending on whether a saved token exists. The first-run flag lives in the
 * "savaData" preferences and is cleared only inside enterApp, so declining the dialog shows it
 * again next launch.
 */
package com.garderio.longcheng_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Base.GProtocolDialog;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.Login.GLoginActivity;

public class MainActivity extends GBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A missing key counts as first run, so a fresh install always gets the dialog.
        if (isFirst()) {
            GProtocolDialog dialog = new GProtocolDialog(this);
            dialog.show();
            dialog.getCancelBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Declining closes the app without calling setFirst, leaving the flag true.
                    finish();
                }
            });
            dialog.getDoneBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    enterApp();
                }
            });
        } else {
            enterApp();
        }
    }

    void setFirst(boolean b) {
        SharedPreferences share = getSharedPreferences("savaData", 0);
        SharedPreferences.Editor editor = share.edit();//取得编辑器
        editor.putBoolean("isFirst", b);
        editor.apply();//提交修改
    }

    boolean isFirst() {
        SharedPreferences share = getSharedPreferences("savaData", 0);//获取名为savaData的SharedPreferences实例
        return share.getBoolean("isFirst", true);
    }

    // 进入应用
    void enterApp() {
        // The token must be read from storage before the empty check below.
        GPub.readSavedUserToken(this);
        setFirst(false);
        if (TextUtils.isEmpty(GPub.getToken())) {
            startActivity(new Intent(this, GLoginActivity.class));
        } else {
            GPub.loadUserData();
            startActivity(new Intent(this, GFlutterActivity.class));
        }
        // Finishing removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
