/*
 * Shows acupoints for a pain search and a row of tappable hot words. The acupoints are loaded
 * either by an id or by a keyword, taken from the intent extras or typed into the search bar.
 * onCreate reads the extras, binds the views, then calls tryToLoadData, which picks the request
 * path and sets the labels. It also calls getKeywords, which fetches the hot words separately.
 * Each network callback passes its JSON text to a ...Finished method, which parses it into a
 * GNetRev and refreshes either the shared row list or the hot word buttons. The id field steers
 * every load: while it is above 0 loadData asks by id, otherwise by keyword.
 */
package com.garderio.longcheng_android.Main.Point;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.Base.GSoftKeyboardUtil;
import com.garderio.longcheng_android.Net.GNetRev;
import com.garderio.longcheng_android.Net.GPointNet;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLDisplayTools;
import com.garderio.qmlkit.Widget.QMLNet.QMLNet;
import com.garderio.qmlkit.Widget.QMLNet.QMLNetRev;
import com.garderio.qmlkit.Widget.QMLRead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 疼痛界面
public class GPainActivity extends GBaseActivity
{
    RecyclerView recyclerView;
    GPointAdapter adapter;
    /**
     * Result rows for the adapter. The constructor passes this same list object to GPointAdapter,
     * so it must be cleared and refilled in place, never reassigned, or the adapter would keep
     * showing the old list.
     */
    List<Map<String,Object>> list = new ArrayList<>();

    ConstraintLayout hearderInfoView;
    TextView keywordLa;
    EditText searchBar;
    TextView tipLa;
    View tipLine;

    // 热词
    FlexboxLayout flexboxLayout;
    List<Map<String,Object>> keywords = new ArrayList<>();

    static final String KEY_KEYWORD = "KEY_KEYWORD";
    static final String KEY_ID = "KEY_ID";
    /**
     * Current search keyword. It is set from the extras, the search bar or a tapped hot word, and
     * loadData sends it when id is not above 0.
     */
    String keyword = "";
    /**
     * Id handed over by GPainSearchActivity's hot word buttons. It is 0 when absent, since
     * Bundle.getInt defaults to 0; above 0 it hides the header and makes loads go by id.
     */
    int id = 0;

    public GPainActivity()
    {
        // Built here, before onCreate, so the adapter already exists when bindView attaches it to
        // the RecyclerView.
        adapter = new GPointAdapter(this, list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpain);

        // 取传进来的值
        Bundle bundle = getIntent().getExtras();
        // Without extras both fields keep their defaults, so a plain launch shows the prompt and
        // sends no request.
        if (bundle != null)
        {
            keyword = bundle.getString(KEY_KEYWORD);
            id = bundle.getInt(KEY_ID);
        }

        bindView();

        // 加载数据
        if (TextUtils.isEmpty(keyword))
        {
            tipLa.setText("请输入关键字");
        }
        else
        {
            tipLa.setText("以下穴位可能对您有帮助");
        }
        // tryToLoadData sets tipLa again in each of its branches, so the text chosen just above is
        // replaced right away.
        tryToLoadData();

        // 加载热词
        getKeywords();
    }

    void bindView()
    {
        {
            recyclerView = findViewById(R.id.recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }

        flexboxLayout = findViewById(R.id.flexboxLayout);
        keywordLa = findViewById(R.id.keywordLa);
        keywordLa.setText(keyword);
        searchBar = findViewById(R.id.searchBar);
        searchBar.setText(keyword);
        tipLa = findViewById(R.id.tipLa);
        tipLine = findViewById(R.id.tipLine);
        hearderInfoView = findViewById(R.id.hearderInfoView);
        // When the screen opens with an id, the header block is hidden; nothing in this class
        // shows it again, even after a keyword search resets id.
        if (id > 0)
        {
            hearderInfoView.setVisibility(View.GONE);
        }

        // 设置可搜索
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // 获取输入的关键字
                    String keyword = QMLRead.getStr(searchBar.getText());
                    // An empty entry only shows a message and consumes the action, leaving the
                    // current results on screen.
                    if (TextUtils.isEmpty(keyword) == true)
                    {
                        showMsg("请输入搜索关键字");
                        return true;
                    }

                    // Resetting id makes tryToLoadData and loadData take the keyword path; without
                    // it, a screen opened by id would keep querying that id.
                    id = 0;
                    GPainActivity.this.keyword = keyword;
                    tipLa.setText("以下穴位可能对您有帮助");
                    GSoftKeyboardUtil.hideSoftKeyboard(GPainActivity.this);
                    keywordLa.setText(GPainActivity.this.keyword);
                    searchBar.setText(GPainActivity.this.keyword);
                    tryToLoadData();
                    return true;
                }
                // Other editor actions are not consumed, so their default handling still runs.
                return false;
            }
        });
    }

    /**
     * Builds one hot word button: white 13sp text at wrap-content size, with 10dp margins on the
     * left, top and right and none below. Tapping it stores the title as the keyword, copies it
     * into the search bar and reruns tryToLoadData, which searches by it while id is 0.
     */
    private TextView createNewFlexItemTextView(final String title)
    {
        final TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setTextSize(13);
        textView.setTextColor(getResources().getColor(R.color.white));

        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                keyword = title;
                GPainActivity.this.searchBar.setText(GPainActivity.this.keyword);
                GPainActivity.this.tryToLoadData();
            }
        });

        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        int margin = QMLDisplayTools.dip2px(this, 10);
        lp.setMargins(margin, QMLDisplayTools.dip2px(this, 10), margin, 0);
        textView.setLayoutParams(lp);

        return textView;
    }

    // 获取热词
    void getKeywords()
    {
        // valueType asks for JSON, and only the string overload of complete does anything; its
        // state flag is ignored, and the parsed code decides the outcome.
        GPointNet.homeKeyword(2, new QMLNet.QMLNetCallback()
        {
            @Override
            public ValueType valueType()
            {
                return ValueType.JSON;
            }

            @Override
            public void complete(Boolean state, String jsonStr)
            {
                getKeywordFinished(jsonStr);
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

    void getKeywordFinished(String jsonStr)
    {
        GNetRev rev = new GNetRev().fromJson(jsonStr);
        // If checkToken rejects the code, the existing hot words are left as they were.
        if (GPub.checkToken(rev.getCode()) == false)
        {
            // token没了
            return;
        }
        if (rev.getCode() == GNetRev.OK)
        {
            // Replaces the model list with the server's data array; refKeywordView then rebuilds
            // every button from it.
            keywords = (List) rev.getData();
            refKeywordView();
        }
    }

    void refKeywordView()
    {
        // Returns without change if the layout has not been bound yet.
        if (flexboxLayout == null)
        {
            return;
        }
        // Old buttons are removed first, so a second response does not double the row.
        flexboxLayout.removeAllViews();
        for(int i = 0; i < keywords.size(); i++)
        {
            Map<String,Object> keywordModel = keywords.get(i);
            String keyword = QMLRead.getStr("content",keywordModel);
            flexboxLayout.addView(this.createNewFlexItemTextView(keyword));
        }
    }

    /**
     * Shared by onCreate, the search action and hot word taps. With an id above 0 or a non-empty
     * keyword, it shows the progress indicator, sets both labels and calls loadData. With neither,
     * it only sets the prompt and leaves the list untouched.
     */
    void tryToLoadData()
    {
        if (id > 0)
        {
            // 有ID值
            showProgressHUD();
            tipLa.setText("以下穴位可能对您有帮助");
            keywordLa.setText(this.keyword);
            loadData();
        }
        else
        {
            if (TextUtils.isEmpty(this.keyword) == false)
            {
                // 有关键字
                showProgressHUD();
                tipLa.setText("以下穴位可能对您有帮助");
                keywordLa.setText(this.keyword);
                loadData();
            }
            else
            {
                // 啥也木有
                tipLa.setText("请输入搜索关键字");
            }
        }
    }


    /**
     * Builds one callback and sends it with either the id query or the keyword query; both answers
     * end in loadDataFinished.
     */
    void loadData()
    {
        QMLNet.QMLNetCallback callback = new QMLNet.QMLNetCallback()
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
        };


        if (id > 0)
        {
            GPointNet.pointsById(id, callback);
            Log.e("GPointNet", "loadData: id = " + id);
        }
        else
        {
            GPointNet.pointsByKeyword(keyword, callback);
            Log.e("GPointNet", "loadData: keyword = " + keyword);
        }
    }

    void loadDataFinished(String jsonStr)
    {
        // Closes the indicator that tryToLoadData opened before the request.
        dismissProgressHUD();
        tipLa.setVisibility(View.VISIBLE);
        tipLine.setVisibility(View.VISIBLE);
        GNetRev rev = new GNetRev().fromJson(jsonStr);
        // The list is cleared before the token check, so a rejected token or a non-OK code leaves
        // it empty. notifyDataSetChanged runs on every path, so the RecyclerView never keeps stale
        // positions.
        list.clear();
        if (GPub.checkToken(rev.getCode()) == false)
        {
            // token没了
            adapter.notifyDataSetChanged();
            return;
        }
        if (rev.getCode() == GNetRev.OK)
        {
            // Example: a keyword whose answer holds three points gives a list of size 3 and three
            // rows.
            list.addAll((List)rev.getData());
        }
        adapter.notifyDataSetChanged();
    }
}
