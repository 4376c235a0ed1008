/*
 * Screen that shows either a remote page or an HTML fragment, chosen from intent extras. A URL_KEY
 * value is loaded directly and takes precedence. Otherwise the HTML_KEY fragment is wrapped in a
 * full document, written to an internal file and loaded from there. The title extra fills both the
 * title bar and the page title.
 */
package com.garderio.longcheng_android.Base;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLTitleBar.QMLTitleBar;

public class GWebActivity extends GBaseActivity {
    public static String HTML_KEY = "HTML_KEY";
    public static String TITLE_KEY = "TITLE_KEY";
    public static String URL_KEY = "URL_KEY";

    QMLTitleBar titleBar;
    WebView webView;
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gweb);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true after loading the link in the same view keeps navigation inside this
        // WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        titleBar = findViewById(R.id.titleBar);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString(TITLE_KEY, "");
            titleBar.getTitleLa().setText(title);
            String url = bundle.getString(URL_KEY);
            if (url != null) {
                webView.loadUrl(url);
                return;
            }
            String html = bundle.getString(HTML_KEY);
            loadHTML(html);
        }



    }

    /**
     * The fragment is placed in a fixed page with a mobile viewport, 14px paragraphs and images
     * scaled to 90% width. title must be set before this call because it is inlined into the page.
     */
    void loadHTML(String content) {
        String html = "<!DOCTYPE html>" +
                "<html lang=\"en\">" +
                "<head>" +
                "<meta charset=\"utf-8\" />" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1.0, user-scalable=no \" />" +
                "<meta name=\"theme-color\" content=\"#000000\" />" +
                "<title>" + title + "</title>" +
                "<style> p { font-size: 14px;line-height:20px; } img { width: 90%;}</style>" +
                "</head>" +
                "<body>" +
                "<main>" +
                content +
                "</main>" +
                "</body>" +
                "</html>";
        String path_str = "";
        try {
            // Every call writes the same file name, 1.html, so a later page replaces the earlier
            // one.
            path_str = GFileHandle.writeInternal(this, "1.html", html);
        } catch (Exception err) {
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        // The mixed content setting requires API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        Log.e("webView", "makeView: " + html);
        webView.loadUrl("file:" + path_str);
    }
}
