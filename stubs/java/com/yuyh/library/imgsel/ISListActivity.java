// Stand-in for the image selector library's picker screen: lists the phone's pictures (MediaStore)
// by file name; a tap returns that file's path in the "result" string-list extra.
package com.yuyh.library.imgsel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ISListActivity extends Activity {
    static final String EXTRA_CONFIG = "config";

    private final List<String> paths = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ISListConfig config = (ISListConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        // Only the title is read from the config here, while the library's picker also applies its
        // other settings, such as multiple selection, cropping and a camera entry.
        if (config != null && config.title != null) {
            setTitle(config.title);
        }

        ListView listView = new ListView(this);
        TextView emptyView = new TextView(this);
        emptyView.setText("没有图片");
        listView.setEmptyView(emptyView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap always returns exactly one path, unlike the library, which can return
                // several paths when multiple selection is on.
                ArrayList<String> result = new ArrayList<>();
                result.add(paths.get(position));
                Intent data = new Intent();
                data.putStringArrayListExtra("result", result);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        FrameLayout root = new FrameLayout(this);
        root.addView(listView);
        root.addView(emptyView);
        setContentView(root);

        loadImages();
        String permission = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        loadImages();
    }

    /** Newest first; only rows whose DATA path is set. */
    private void loadImages() {
        paths.clear();
        adapter.clear();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && !path.isEmpty()) {
                    paths.add(path);
                    adapter.add(new File(path).getName());
                }
            }
        } catch (SecurityException e) {
            // No permission yet: the list stays empty until it is granted.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
