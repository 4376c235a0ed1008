/*
 * A paged list of device session records with pull-to-refresh and load-more. `list` is created
 * once and handed to the adapter, so `loadDataFinished` only mutates it and then calls
 * `notifyDataSetChanged`. The page number `num` is shared by both gestures: refresh resets it to 1
 * and load-more increments it before the same `loadData` call. Each response finishes both gesture
 * states, checks the token through `GPub`, then replaces the rows (page 1) or appends them (later
 * pages).
 */
package com.garderio.longcheng_android.Main.Mine;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.Net.GNetRev;
import com.garderio.longcheng_android.Net.GUserNet;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLNet.QMLNet;
import com.garderio.qmlkit.Widget.QMLNet.QMLNetRev;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GDeviceRecordActivity extends GBaseActivity {

    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    /**
     * The same list object the adapter reads; rows must be changed in place, never reassigned, or
     * the adapter would keep showing the old one.
     */
    List<Map<String,Object>> list = new ArrayList<>();
    GDeviceRecordAdapter adapter = new GDeviceRecordAdapter(this,list);
    /**
     * One-based page index sent to `recordPage`; it is the only record of which page is loaded.
     */
    int num = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdevice_record);
        bindView();
        // The HUD is dismissed in `loadDataFinished`, which runs for every response.
        showProgressHUD();
        loadData();
    }

    void bindView(){
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                num = 1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                num++;
                loadData();
            }
        });
    }

    void loadData(){
        GUserNet.recordPage(num, new QMLNet.QMLNetCallback() {
            @Override
            public ValueType valueType() {
                return ValueType.JSON;
            }

            @Override
            public void complete(Boolean isSuccess, String msg) {
                loadDataFinished(msg);
            }

            @Override
            public void complete(Boolean isSuccess, QMLNetRev<HashMap<String, Object>> rev) {}

            @Override
            public void complete(Boolean isSuccess, byte[] bytes) {}
        });
    }

    void loadDataFinished(String msg){
        dismissProgressHUD();
        // Both are finished because the response cannot tell which gesture, if any, started the
        // request.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        GNetRev<List<Map<String,Object>>> net = new GNetRev<List<Map<String,Object>>>().fromJson(msg);
        // When the token check fails the method returns early, leaving rows and `num` untouched
        // and skipping the adapter refresh.
        if (!GPub.checkToken(net.getCode())){
            return;
        }
        if (net.getCode() == GNetRev.OK){
            // Page 1 means a fresh load or refresh, so earlier rows are dropped before the new
            // ones are added.
            if (num == 1){
                list.clear();
            }
            List<Map<String,Object>> arr = net.getData();
            // An empty page stops further load-more; for example, page 4 returning no rows keeps
            // `num` at 4 and disables the footer.
            if (arr.size() > 0){
                list.addAll(arr);
            }else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else if (num > 1){
            // A failed page is asked for again by the next load-more.
            num--;
        }
        // The whole data set is refreshed, so every path reaching here redraws all rows.
        adapter.notifyDataSetChanged();
    }

}
