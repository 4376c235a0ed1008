/*
 * A paged knowledge list with pull-to-refresh and load-more, fetched through
 * `GPointNet.knowledgePage`. `list` is created once and shared with the adapter, so results are
 * written into it and followed by `notifyDataSetChanged`. Refresh resets the page number `num` to
 * 1 and load-more increments it, both before calling `loadData`. Each reply finishes both gesture
 * states, then replaces the rows on page 1 or appends them on later pages.
 */
package com.garderio.longcheng_android.Main.Mine;

import android.os.Bundle;

import androidx.annotation.NonNull;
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

public class GKnowledgeListActivity extends GBaseActivity {
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    /**
     * Shared with the adapter; it must be mutated in place, not reassigned.
     */
    List<Map<String,Object>> list = new ArrayList<>();
    GKnowledgeAdapter adapter = new GKnowledgeAdapter(this,list);
    /**
     * One-based page index; the only record of which page was last requested.
     */
    int num = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gknowledge_list);
        bindView();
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
        GPointNet.knowledgePage(num, new QMLNet.QMLNetCallback() {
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
        // Both states are finished because either gesture, or the first load, may have started
        // this request.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        dismissProgressHUD();
        GNetRev<List<Map<String,Object>>> net = new GNetRev<List<Map<String,Object>>>().fromJson(msg);
        if (net.getCode() == GNetRev.OK){
            // Page 1 is a fresh load or refresh, so the old rows are cleared first.
            if (num == 1){
                list.clear();
            }
            List<Map<String,Object>> arr = net.getData();
            // An empty page ends load-more; for example, page 3 with no rows leaves `num` at 3 and
            // shows the no-more-data footer.
            if (arr.size() > 0){
                list.addAll(arr);
            }else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else if (num > 1){
            // A failed page is asked for again by the next load-more.
            num--;
        }
        // Runs on every path, including failures, so the list always redraws after a reply.
        adapter.notifyDataSetChanged();
    }
}
