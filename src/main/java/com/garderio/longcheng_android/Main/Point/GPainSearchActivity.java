/*
 * Entry screen for searching conditions and acupoints, with a search bar and a row of hot words;
 * both routes open GPainActivity to show results. onCreate binds the views and requests the hot
 * words. getKeywordFinished parses the answer, and refKeywordView sorts the words by the pinyin
 * initials of their "content" text and renders them as buttons. A typed search passes only the
 * keyword, so GPainActivity reads id as 0 and queries by keyword. A tapped hot word passes both
 * its title and its id.
 */
package com.garderio.longcheng_android.Main.Point;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.Net.GNetRev;
import com.garderio.longcheng_android.Net.GPointNet;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLDisplayTools;
import com.garderio.qmlkit.Widget.QMLNet.QMLNet;
import com.garderio.qmlkit.Widget.QMLNet.QMLNetRev;
import com.garderio.qmlkit.Widget.QMLRead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

// 病症搜索、穴位搜索
public class GPainSearchActivity extends GBaseActivity
{
    EditText searchBar;

    // 热词
    FlexboxLayout flexboxLayout;
    /**
     * Hot word models; refKeywordView sorts this list in place before building buttons.
     */
    List<Map<String,Object>> keywords = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpain_search);

        bindView();

        getKeywords();
    }

    void bindView()
    {
        flexboxLayout = findViewById(R.id.flexboxLayout);
        searchBar = findViewById(R.id.searchBar);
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
                    // An empty entry only shows a message; the action is still consumed, so
                    // nothing else handles it.
                    if (TextUtils.isEmpty(keyword) == true)
                    {
                        showMsg("请输入搜索关键字");
                        return true;
                    }
                    // 有关键字
                    Intent intent = new Intent(GPainSearchActivity.this, GPainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(GPainActivity.KEY_KEYWORD, keyword);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds a hot word button: dark gray 13sp text on the default item background, with 15dp
     * start/end and 10dp top/bottom padding and 10dp margins on the left, top and right. A tap
     * sends both the title and the id, so GPainActivity loads by that id when it is above 0 and
     * hides its header.
     */
    private TextView createNewFlexItemTextView(final String title, final int id)
    {
        final TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setTextSize(13);
        textView.setTextColor(getResources().getColor(R.color.gray_dark));
        textView.setBackground(getResources().getDrawable(R.drawable.bg_item_default));

        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(GPainSearchActivity.this, GPainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(GPainActivity.KEY_KEYWORD, title);
                bundle.putInt(GPainActivity.KEY_ID, id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        int verticalPadding = QMLDisplayTools.dip2px(this, 10),
                horizontalPadding = QMLDisplayTools.dip2px(this, 15);
        ViewCompat.setPaddingRelative(textView,
                horizontalPadding,
                verticalPadding,
                horizontalPadding,
                verticalPadding);
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        int margin = QMLDisplayTools.dip2px(this, 10);
        lp.setMargins(margin, QMLDisplayTools.dip2px(this, 10), margin, 0);
        textView.setLayoutParams(lp);

        return textView;
    }

    // 获取热词
    void getKeywords()
    {
        // Same request and argument as in GPainActivity; only the string overload of the callback
        // acts on the answer.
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
        // When checkToken rejects the code, the buttons stay as they are.
        if (GPub.checkToken(rev.getCode()) == false)
        {
            // token没了
            return;
        }
        if (rev.getCode() == GNetRev.OK)
        {
            keywords = (List) rev.getData();
            refKeywordView();
        }
    }

    void refKeywordView()
    {
        // Clears old buttons so a repeated response does not add a second set. There is no null
        // check here, so this relies on bindView having run, which onCreate does before
        // getKeywords.
        flexboxLayout.removeAllViews();
        // Sorting before the loop orders the buttons by initials. Collections.sort is stable, so
        // words with equal initials keep the server's order.
        Collections.sort(keywords, new PinyinComparator());
        for(int i = 0; i < keywords.size(); i++)
        {
            Map<String,Object> keywordModel = keywords.get(i);
            String keyword = QMLRead.getStr("content", keywordModel);
            // Each button carries its model's "id" together with its "content" text.
            int id = QMLRead.getInt("id",keywordModel);
            flexboxLayout.addView(this.createNewFlexItemTextView(keyword, id));
        }
    }



    //比较器
    public class PinyinComparator implements Comparator<Map<String,Object>> {

        /**
         * Builds one letter per character: for a character with pinyin readings, the first letter
         * of its first reading; otherwise the character itself. The result is then uppercased.
         * Example: two Han characters whose first readings are "tou" and "tong" give "TT", while
         * "a1" gives "A1".
         */
        private String getPinYinHeadChar(String str) {
            String convert = "";
            for (int j = 0; j < str.length(); j++) {
                char word = str.charAt(j);
                // 提取字符的首字母
                String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
                if (pinyinArray != null) {
                    convert += pinyinArray[0].charAt(0);
                } else {
                    convert += word;
                }
            }
            return convert.toUpperCase();
        }

        /**
         * Orders hot word models by the uppercase initials of their "content" text. The initials
         * are recomputed on every comparison, and compareTo orders by char codes, so "T" sorts
         * before "TT" and "TT" before "TW".
         */
        @Override
        public int compare(Map<String,Object> model1, Map<String,Object> model2) {
            String a = QMLRead.getStr("content", model1);
            String b = QMLRead.getStr("content",model2);
            String py1 = getPinYinHeadChar(a);
            String py2 = getPinYinHeadChar(b);
            return py1.compareTo(py2);
        }
    }
}
