/*
 * Settings screen with rows leading to the profile editor, the password change flow and the about
 * page, plus a logout button. Logout clears the session locally and sends the user to the login
 * screen.
 */
package com.garderio.longcheng_android.Main.Mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.Login.GLoginActivity;
import com.garderio.longcheng_android.Login.GMobileCodeActivity;
import com.garderio.longcheng_android.Login.GUser;
import com.garderio.longcheng_android.Net.GUserNet;
import com.garderio.longcheng_android.R;

public class GSettingActivity extends GBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gsetting);
        bindAction();
    }

    void bindAction() {
        findViewById(R.id.myInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GSettingActivity.this, GProfileActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.modifyPsd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GSettingActivity.this, GMobileCodeActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.aboutUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GSettingActivity.this, GAboutUsActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.logoutBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logout request is sent with a null callback and is not awaited; the local
                // state below is cleared straight away.
                GUserNet.logout(null);
                // The token is blanked before saving, so the stored token is empty as well, and
                // then the user is replaced by an empty GUser.
                GPub.setToken("");
                GPub.saveUserToken(GSettingActivity.this);
                GPub.setUser(new GUser());
                // The login screen is started before finishAllActivity closes the open activities.
                Intent intent = new Intent(GSettingActivity.this, GLoginActivity.class);
                startActivity(intent);
                finishAllActivity();
            }
        });
    }
}
