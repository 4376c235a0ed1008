/*
 * Shows a paged product list with pull-to-refresh and load-more. num holds the page being
 * requested: refresh resets it to 1, load-more adds one, and each change calls loadData, whose
 * JSON reply reaches loadDataFinished as a string. The activity and its GProductAdapter share one
 * list object. Appending to or clearing list here and then calling notifyDataSetChanged is
 * therefore how the rows change.
 */
package com.garderio.longcheng_android.Main.Mine;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.Net.GNetRev;
import com.garderio.longcheng_android.Net.GProductNet;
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

public class GProductActivity extends GBaseActivity {

    RecyclerView recyclerView;
    /**
     * Declared before adapter so the list already exists when the adapter's field initializer
     * passes it in.
     */
    List<Map<String, Object>> list = new ArrayList<>();
    GProductAdapter adapter = new GProductAdapter(this, list);
    SmartRefreshLayout refreshLayout;
    /**
     * 1-based number of the page last requested.
     */
    int num = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gproduct);
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                num = 1;
                loadData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                num += 1;
                loadData();
            }
        });

        // Only the first load shows the progress HUD; refresh and load-more rely on the refresh
        // layout's own indicators, and loadDataFinished dismisses the HUD on every reply.
        showProgressHUD();
        loadData();
    }

    void loadData() {
        // Only the String completion is used; the map and byte variants are left empty.
        GProductNet.productPage(num, new QMLNet.QMLNetCallback() {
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
                loadDataFinished(stringRev);
            }
        });
    }

    void loadDataFinished(String stringRev) {
        // Both the refresh and the load-more animations are ended on every reply, since either
        // gesture may have started the request.
        dismissProgressHUD();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        GNetRev rev = new GNetRev().fromJson(stringRev);
        // When the token check fails, the method returns before touching the list or num and
        // without notifying the adapter.
        if (!GPub.checkToken(rev.getCode())) {
            return;
        }
        if (rev.getCode() == GNetRev.OK) {
            // Page 1 replaces the list, so a refresh drops the old rows before adding new ones;
            // later pages append. An empty page marks the end: for example, page 4 returning an
            // empty list stops further load-more.
            if (num == 1) {
                list.clear();
            }
            // The data field is read as a list of maps, each map being one product row that
            // GProductAdapter reads by key.
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) rev.getData();
            if (dataList.size() > 0) {
                list.addAll(dataList);
            } else {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else if (num > 1) {
            // A failed page is asked for again by the next load-more.
            num -= 1;
        }
        adapter.notifyDataSetChanged();
    }
}
