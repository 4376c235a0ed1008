/*
 * Edits the user's nickname and avatar. bindView fills the screen from GPub.user, wires the photo
 * row to an image picker and wires the submit button to doneAction. A picked image comes back
 * through onActivityResult, is previewed, and its path is kept in imgPath. doneAction then sends
 * the nickname, plus the file if a path was picked, through GUserNet.setProfile. didFinished
 * reports the server message and, on success, reloads user data through GPub.
 */
package com.garderio.longcheng_android.Main.Mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Base.GGlideHelper;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.Net.GNetRev;
import com.garderio.longcheng_android.Net.GUserNet;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLDisplayTools;
import com.garderio.qmlkit.Widget.QMLImageLoader.QMLImageLoader;
import com.garderio.qmlkit.Widget.QMLInputView.QMLInputView;
import com.garderio.qmlkit.Widget.QMLNet.QMLNet;
import com.garderio.qmlkit.Widget.QMLNet.QMLNetRev;
import com.garderio.qmlkit.Widget.QMLRead;
import com.yuyh.library.imgsel.ISNav;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class GProfileActivity extends GBaseActivity {

    /**
     * Request code that ties the picker's result back to the matching case in onActivityResult.
     */
    protected final int IMAGE_CODE = 0;
    QMLImageLoader photoImgView;
    QMLInputView nameInputView;

    /**
     * Empty until an image is picked; while it is empty, doneAction sends no file.
     */
    String imgPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gprofile);
        bindView();
    }

    void bindView() {
        photoImgView = findViewById(R.id.photoImgView);
        photoImgView.getImageView().setImageDrawable(getResources().getDrawable(R.mipmap.icon_default_photo));
        // Sets the placeholder first, then a 100dp radius converted to pixels. The avatar load
        // runs only when a URL exists, so an empty URL leaves the placeholder showing.
        photoImgView.getImageView().setBorderRadius(QMLDisplayTools.dip2px(this, 100.0f));

        String imgurl = QMLRead.getStr(GPub.user.getAvatarImg());
        if(!TextUtils.isEmpty(imgurl)) {
            GGlideHelper.CreatedGlide().load(imgurl).into(photoImgView.getImageView());
        }

        String nickname = QMLRead.getStr(GPub.user.getName());
        // Uses the same fallback as the mine tab: the phone number stands in for an empty
        // nickname.
        if(TextUtils.isEmpty(nickname)) {
            nickname = QMLRead.getStr(GPub.user.getPhone());
        }
        nameInputView = findViewById(R.id.nameInputView);
        nameInputView.getEditText().setText(nickname);

        findViewById(R.id.photoView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker();
            }
        });

        findViewById(R.id.pubBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneAction();
            }
        });
    }

    public void showImagePicker() {
        // Picks exactly one image, from the gallery or the camera, left uncropped because needCrop
        // is false.
        ISListConfig config = new ISListConfig.Builder()
                .multiSelect(false)
                .rememberSelected(false)
                .btnBgColor(Color.GRAY)
                .btnTextColor(Color.BLUE)
                .statusBarColor(Color.parseColor("#3F51B5"))
                .backResId(R.mipmap.icon_back_gray)
                .title("图片")
                .titleColor(Color.WHITE)
                .titleBgColor(Color.parseColor("#3F51B5"))
                .cropSize(1, 1, 200, 200)
                .needCrop(false)
                .needCamera(true)
                .maxNum(1)
                .build();

        ISNav.getInstance().toListActivity(this, config, IMAGE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only IMAGE_CODE is handled. The picker returns paths under the "result" extra, and just
        // the first is used. Null data or an empty list leaves the current choice unchanged.
        switch (requestCode) {
            case IMAGE_CODE:
                if (data != null) {
                    List<String> pathList = data.getStringArrayListExtra("result");
                    if (pathList != null && pathList.size() > 0) {
                        String imgPath = pathList.get(0);
                        didSelectImage(imgPath);
                    }
                }
        }

    }

    protected void didSelectImage(String imgPath) {
        // Only stores and previews the image locally; nothing is uploaded until the submit button
        // runs doneAction.
        this.imgPath = imgPath;
        GGlideHelper.CreatedGlide().load(imgPath).into(photoImgView.getImageView());
    }

    void doneAction() {
        String nickname = QMLRead.getStr(nameInputView.getEditText().getText());
        // An empty nickname stops with a prompt before any HUD or request.
        if(TextUtils.isEmpty(nickname)) {
            showMsg("请输入昵称");
            return;
        }

        // img stays null when no image was picked on this screen.
        File img = null;
        if (!TextUtils.isEmpty(imgPath)) {
            img = new File(imgPath);
        }

        showProgressHUD();
        GUserNet.setProfile(nickname, img, new QMLNet.QMLNetCallback() {
            @Override
            public ValueType valueType() {
                return ValueType.JSON;
            }

            @Override
            public void complete(Boolean success, QMLNetRev<HashMap<String, Object>> dictRev) {

            }

            @Override
            public void complete(Boolean success, byte[] data) {

            }

            @Override
            public void complete(Boolean success, String stringRev) {
                didFinished(stringRev);
            }
        });
    }

    void didFinished(String stringRev) {
        // The HUD is dismissed before parsing, so it closes on every reply. The server message is
        // shown in both branches; only success calls GPub.loadUserData, and the screen stays open
        // either way.
        dismissProgressHUD();
        GNetRev rev = new GNetRev().fromJson(stringRev);
        if(rev.getCode() == GNetRev.OK) {
            showMsg(rev.getMsg());
            GPub.loadUserData();
        } else {
            showMsg(rev.getMsg());
        }
    }
}
