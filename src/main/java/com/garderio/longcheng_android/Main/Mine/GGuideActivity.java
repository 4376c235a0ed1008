/*
 * Shows a usage guide made of a video and an HTML body, both fetched in one `GProductNet.getVideo`
 * call. The reply's `video` field is appended to a media base address and played by the `JzvdStd`
 * player, and its `content` field is wrapped in a full HTML page, written to internal storage and
 * loaded by file URL. A transport failure or a non-OK code shows a message and closes the screen.
 * Back presses go to the player first, and all playback is released when the activity pauses.
 */
package com.garderio.longcheng_android.Main.Mine;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jzvd.JzvdStd;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Base.GFileHandle;
import com.garderio.longcheng_android.Net.GNetRev;
import com.garderio.longcheng_android.Net.GProductNet;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLNet.QMLNet;
import com.garderio.qmlkit.Widget.QMLNet.QMLNetRev;
import com.garderio.qmlkit.Widget.QMLRead;

import java.util.HashMap;

public class GGuideActivity extends GBaseActivity {

    JzvdStd videoView;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gguide);
        bindView();
        showProgressHUD();
        loadData();
    }

    void bindView(){
        videoView = findViewById(R.id.videoView);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    void loadData(){
        GProductNet.getVideo(new QMLNet.QMLNetCallback() {
            @Override
            public ValueType valueType() {
                return ValueType.JSON;
            }

            @Override
            public void complete(Boolean isSuccess, String msg) {
                // Dismissed before any branch so the HUD never outlives the request.
                dismissProgressHUD();
                if (isSuccess){
                    GNetRev<HashMap<String,Object>> net = new Gson().fromJson(msg,new TypeToken<GNetRev<HashMap<String,Object>>>(){}.getType());
                    int code = net.getCode();
                    if (code == GNetRev.OK){
                        HashMap<String,Object> data = net.getData();
                        String str = QMLRead.getStr("video",data);
                        Log.e("video", "complete: "+str);
                        // The HTML is loaded before the video is set up, so the text appears even
                        // while the video buffers.
                        loadHTML(QMLRead.getStr("content",data));
                        videoView.setUp("http://media.example/uploads/"+str, "");
                        videoView.startVideo();
                    }else {
                        showMsg(net.getMsg());
                        finish();
                    }
                }else {
                    showNetNoDataMsg();
                    finish();
                }
            }

            @Override
            public void complete(Boolean isSuccess, QMLNetRev<HashMap<String, Object>> rev) {}

            @Override
            public void complete(Boolean isSuccess, byte[] bytes) {}
        });
    }

    void loadHTML(String cnt){
        // Wraps the server fragment in a page with a fixed viewport, paragraph sizing, and images
        // scaled to 90% width.
        String htmlStr = "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\" /><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1.0, user-scalable=no \" /><meta name=\"theme-color\" content=\"#000000\" /><title>使用说明</title><style> p { font-size: 14px;line-height:20px; } img { width: 90%;}</style></head><body><main>" + cnt +
                "</main></body></html>";
        String path = "";
        try {
            // The page is written to an internal file named "1.html", and that path is what the
            // WebView loads.
            path = GFileHandle.writeInternal(this,"1.html",htmlStr);
        } catch (Exception e) {

        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        // The mixed-content setting exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        Log.e("webView", "makeView: " + htmlStr);
        webView.loadUrl("file:"+path);
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press, the activity stays open.
        if (JzvdStd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases all players so video stops when the screen leaves the foreground.
        JzvdStd.releaseAllVideos();
    }
}
