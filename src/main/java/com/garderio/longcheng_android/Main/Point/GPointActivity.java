/*
 * Lists the acupoints of one body part, page by page, under the part's title and rounded image
 * taken from the extras. onCreate reads the extras, binds the views, hands the part data to the
 * shared GPointAdapter, then loads the first page. Pull to refresh and load more both adjust the
 * page number num and call loadData. loadDataFinished merges the answer into the list.
 */
package com.garderio.longcheng_android.Main.Point;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Base.GGlideHelper;
import com.garderio.longcheng_android.Net.GNetRev;
import com.garderio.longcheng_android.Net.GPointNet;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLDisplayTools;
import com.garderio.qmlkit.Widget.QMLImageLoader.QMLImageLoader;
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

// 穴位列表页
public class GPointActivity extends GBaseActivity
{
    RecyclerView recyclerView;
    GPointAdapter adapter;
    /**
     * Shared by reference with the adapter built in the constructor; it is only cleared or
     * appended in place.
     */
    List<Map<String,Object>> list = new ArrayList<>();

    SmartRefreshLayout refreshLayout;
    /**
     * Page number sent with the next request; starts at 1.
     */
    int num = 1;

    /**
     * Part id, title and image URL from the extras; they keep these defaults when no extras
     * arrive.
     */
    int partId = 0;
    String partTitle = "";
    String partImg = "";

    static public final String INFO_KEY_ID = "INFO_KEY_ID";
    static public final String INFO_KEY_TITLE = "INFO_KEY_TITLE";
    static public final String INFO_KEY_IMAGE = "INFO_KEY_IMAGE";

    public GPointActivity()
    {
        adapter = new GPointAdapter(this, list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpoint);

        // 取传进来的值
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            partId = bundle.getInt(INFO_KEY_ID);
            partTitle = bundle.getString(INFO_KEY_TITLE);
            partImg = bundle.getString(INFO_KEY_IMAGE);
        }

        bindView();

        showProgressHUD();
        loadData();
    }

    void bindView()
    {
        {
            TextView textView = findViewById(R.id.pointNameLa);
            textView.setText(partTitle);
        }

        {
            QMLImageLoader imgView = findViewById(R.id.imgView);
            int radius = QMLDisplayTools.dip2px(this, 50);
            imgView.getImageView().setBorderRadius(radius);
            GGlideHelper.CreatedGlide().load(partImg).into(imgView.getImageView());
        }

        {
            recyclerView = findViewById(R.id.recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            // Set before setAdapter. When a row's button is tapped, the adapter passes partName on
            // as the part title instead of the row's own name.
            adapter.partId = partId;
            adapter.partName = partTitle;
            adapter.partImg = partImg;
            recyclerView.setAdapter(adapter);
        }

        {
            refreshLayout = findViewById(R.id.refreshLayout);

            refreshLayout.setOnRefreshListener(new OnRefreshListener()
            {
                @Override
                public void onRefresh(RefreshLayout refreshLayout)
                {
                    // Refresh restarts at page 1, so loadDataFinished clears the list before
                    // adding.
                    num = 1;
                    loadData();
                }
            });

            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
            {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout)
                {
                    // Example: after pages 1 and 2 have loaded, load more asks for page 3 and
                    // appends it.
                    num += 1;
                    loadData();
                }
            });
        }
    }

    void loadData()
    {
        GPointNet.pointPage(num, partId, new QMLNet.QMLNetCallback()
        {
            @Override
            public ValueType valueType()
            {
                return ValueType.JSON;
            }

            @Override
            public void complete(Boolean state, String jsonStr)
            {
                loadDataFinished(jsonStr);
            }

            @Override
            public void complete(Boolean state, QMLNetRev<HashMap<String, Object>> netRev)
            {

            }

            @Override
            public void complete(Boolean state, byte[] byteArray)
            {

            }
        });
    }

    void loadDataFinished(String jsonStr)
    {
        dismissProgressHUD();
        // Both finish calls run whichever gesture started the load, ending its indicator.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        GNetRev rev = new GNetRev().fromJson(jsonStr);
        if (rev.getCode() == GNetRev.OK)
        {
            // Only a first-page answer replaces the list; later pages append.
            if (num == 1)
            {
                list.clear();
            }
            List dataList = (List) rev.getData();
            // An empty page puts the footer into its no-more-data state; when num is 1 this also
            // leaves the list empty.
            if (dataList.size() > 0)
            {
                list.addAll((List) rev.getData());
            }
            else
            {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }

        }
        else if (num > 1)
        {
            // A failed page is asked for again by the next load-more.
            num -= 1;
        }
        // Runs on both success and failure, so the rows always match the list.
        adapter.notifyDataSetChanged();
    }
}
