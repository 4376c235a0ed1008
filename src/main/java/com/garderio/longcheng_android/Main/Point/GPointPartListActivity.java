/*
 * Shows a paged, pull-to-refresh list of items fetched with GPointNet.pointPartPage. The page
 * counter num is set by the refresh (back to 1) and load-more (+1) listeners before each loadData
 * call. loadDataFinished then replaces or appends rows in the list that the adapter also holds,
 * and redraws.
 */
package com.garderio.longcheng_android.Main.Point;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Net.GNetRev;
import com.garderio.longcheng_android.Net.GPointNet;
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

public class GPointPartListActivity extends GBaseActivity {
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    List<Map<String,Object>> list = new ArrayList<>();
    /**
     * The adapter receives this same list object, so rows must be changed in place (clear/addAll),
     * never by reassigning list.
     */
    GPointPartListAdapter adapter = new GPointPartListAdapter(this,list);
    /**
     * 1-based page number of the most recently requested page.
     */
    int num = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpoint_part_list);
        bindView();
        // The progress HUD shows only for the first load; loadDataFinished dismisses it on any
        // reply.
        showProgressHUD();
        loadData();
    }

    void bindView(){
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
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
                num += 1;
                loadData();
            }
        });
    }

    void loadData(){
        // The ok flag is ignored; every reply, success or failure, reaches loadDataFinished.
        GPointNet.pointPartPage(num, new QMLNet.QMLNetCallback() {
            @Override
            public ValueType valueType() {
                return ValueType.JSON;
            }

            @Override
            public void complete(Boolean ok, String value) {
                loadDataFinished(value);
            }

            @Override
            public void complete(Boolean ok, QMLNetRev<HashMap<String, Object>> value) {

            }

            @Override
            public void complete(Boolean ok, byte[] value) {

            }
        });
    }
    void loadDataFinished(String json){
        // All indicators are stopped before the code is checked, so failed replies also end the
        // spinners.
        dismissProgressHUD();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();

        GNetRev rev = new GNetRev<List<Map<String,Object>>>().fromJson(json);
        if(rev.getCode()==GNetRev.OK){
            List<Map<String,Object>> data = (List)rev.getData();
            // Page 1 replaces the rows, but only after a successful reply, so a failed refresh
            // keeps the old list on screen.
            if(num==1){
                list.clear();
            }
            if(data.size()>0){
                list.addAll(data);
            }else{
                // For example, if page 3 comes back empty, the list is unchanged, num stays 3, and
                // the footer is marked as having no more data.
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }else if(num>1){
            // A failed page is asked for again by the next load-more.
            num-=1;
        }
        // Called on every reply, including failures, where the list is unchanged.
        adapter.notifyDataSetChanged();
    }
}
