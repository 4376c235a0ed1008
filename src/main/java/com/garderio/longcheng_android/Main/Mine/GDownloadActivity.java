/*
 * Shows a QR code pointing at the app download address and a text link that opens the package
 * address in a browser. The QR bitmap is generated once in `onCreate`, with the launcher icon
 * drawn as its centre logo.
 */
package com.garderio.longcheng_android.Main.Mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLImageLoader.QMLImageLoader;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class GDownloadActivity extends GBaseActivity {

    QMLImageLoader qrImgView;
    TextView downloadLa;

    /**
     * Encoded into the QR code; `apk_url` is the one opened on tap, and the two currently hold the
     * same value.
     */
    static final String download_url = "http://download.example/app";
    static final String apk_url = "http://download.example/app";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdownload);
        qrImgView = findViewById(R.id.qrImgView);
        downloadLa = findViewById(R.id.downloadLa);
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        // Produces a 400×400 pixel code; the launcher bitmap is passed as the logo image.
        Bitmap image = CodeUtils.createImage(download_url, 400, 400, bm);
        qrImgView.getImageView().setImageBitmap(image);
        downloadLa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets the system choose which installed app handles the address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(apk_url));
                startActivity(browserIntent);
            }
        });
    }
}
