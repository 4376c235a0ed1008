/*
 * Builds a home screen with four navigation entries, a row of keyword tags and an image carousel,
 * the last two filled from the server. onCreateView binds the views and wires the navigation
 * clicks in initView. It then starts two independent requests, for keywords and banners. Each JSON
 * reply is parsed into a GNetRev, checked with GPub.checkToken, and then stored in the keywords or
 * banners field before the matching view is rebuilt. Tapping a tag or a banner page opens
 * GPainActivity with that item's text and id, so both paths share the same extras contract.
 */
package com.garderio.longcheng_android.Main.Point;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.lzj.gallery.library.adapter.BannerPagerAdapter;
import com.lzj.gallery.library.views.BannerViewPager;
import com.garderio.longcheng_android.Base.GGlideHelper;
import com.garderio.longcheng_android.Base.GPub;
import com.garderio.longcheng_android.Main.Mine.GGuideActivity;
import com.garderio.longcheng_android.Main.Mine.GKnowledgeListActivity;
import com.garderio.longcheng_android.Net.GNetRev;
import com.garderio.longcheng_android.Net.GPointNet;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLDisplayTools;
import com.garderio.qmlkit.Widget.QMLImageLoader.QMLImageLoader;
import com.garderio.qmlkit.Widget.QMLNet.QMLNet;
import com.garderio.qmlkit.Widget.QMLNet.QMLNetRev;
import com.garderio.qmlkit.Widget.QMLRead;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GPointIndexFragment extends Fragment{
    TextView morePartBtn;
    ConstraintLayout pointItemView;
    ConstraintLayout painItemView;
    TextView videoBtn;
    BannerViewPager bannerViewPager;
    FlexboxLayout flexboxLayout;
    /**
     * Replaced wholesale by each successful keyword reply; every map is read for "content" (tag
     * text) and "id".
     */
    List<Map<String,Object>> keywords = new ArrayList<>();
    /**
     * Read for "content", "image" and "id". fillView indexes this field lazily, so pages show
     * whatever list it holds when they are drawn.
     */
    List<Map<String,Object>> banners = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    // 获取首页关键字
    void getKeywords(){
        // The request is asynchronous. Because valueType returns JSON, only the String overload of
        // complete is used; the `ok` flag is ignored and the raw text is handed on either way.
        GPointNet.homeKeyword(new QMLNet.QMLNetCallback() {
            @Override
            public ValueType valueType() {
                return ValueType.JSON;
            }

            @Override
            public void complete(Boolean ok, String value) {
                getKeywordFinished(value);
            }

            @Override
            public void complete(Boolean ok, QMLNetRev<HashMap<String, Object>> value) {

            }

            @Override
            public void complete(Boolean ok, byte[] value) {

            }
        });
    }
    void getKeywordFinished(String json){
        GNetRev rev = new GNetRev<List<Map<String,Object>>>().fromJson(json);
        // When GPub.checkToken reports false for the reply code, nothing is stored or redrawn.
        if(!GPub.checkToken(rev.getCode())){
            return;
        }
        // A fragment that the user has left (detached, no context) has no tags to build.
        if(rev.getCode()==GNetRev.OK && getContext()!=null){
            // Unchecked cast: the reply's data is assumed to be a list of maps, and a different
            // shape would fail later when the maps are read.
            keywords = (List)rev.getData();
            refKeywordView();
        }
    }
    // 刷新推荐关键字视图
    void refKeywordView(){
        // Clearing first means a repeated call rebuilds the tags instead of appending duplicates.
        // It relies on flexboxLayout having been assigned in initView, which runs before the
        // request starts.
        flexboxLayout.removeAllViews();
        for(Map<String,Object> map:keywords){
            String keyword = QMLRead.getStr("content",map);
            int id = QMLRead.getInt("id",map);
            flexboxLayout.addView(createNewFlexItemTextView(keyword,id));
        }
    }
    // 动态创建标签
    private TextView createNewFlexItemTextView(String keyword,int id) {
        // Not null here, because refKeywordView is only reached after the getContext() check in
        // getKeywordFinished.
        final Context context = getContext();
        TextView textView = new TextView(context);

        textView.setGravity(Gravity.CENTER);
        textView.setText(keyword);
        textView.setTextSize(13f);
        textView.setTextColor(context.getResources().getColor(R.color.gray_dark));
        textView.setBackground(context.getResources().getDrawable(R.drawable.bg_item_default));
        // keyword and id are captured per tag, so each tag opens GPainActivity for its own entry.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GPainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(GPainActivity.KEY_KEYWORD,keyword);
                bundle.putInt(GPainActivity.KEY_ID,id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Tag padding is 10dp top and bottom and 15dp at each side, converted to pixels for the
        // current screen.
        int verticalPadding = QMLDisplayTools.dip2px(context, 10);
        int horizontalPadding = QMLDisplayTools.dip2px(context, 15);
        ViewCompat.setPaddingRelative(textView, horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        FlexboxLayout.LayoutParams layoutParams =
                new FlexboxLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        int horizontalMargin = QMLDisplayTools.dip2px(context, 10.0f);
        int verticalMargin = QMLDisplayTools.dip2px(context, 10.0f);
        // The bottom margin is 0, so rows are separated only by the 10dp top margin. Side by side,
        // two tags sit 20dp apart (10dp from each).
        layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    // 获取banner部位数据
    void getBannerData(){
        // Same callback pattern as getKeywords: only the JSON String overload forwards the reply.
        GPointNet.topIllness(new QMLNet.QMLNetCallback() {
            @Override
            public ValueType valueType() {
                return ValueType.JSON;
            }

            @Override
            public void complete(Boolean ok, String value) {
                getBannerDataFinished(value);
            }

            @Override
            public void complete(Boolean ok, QMLNetRev<HashMap<String, Object>> value) {

            }

            @Override
            public void complete(Boolean ok, byte[] value) {

            }
        });
    }
    void getBannerDataFinished(String json){
        GNetRev rev = new GNetRev<List<Map<String,Object>>>().fromJson(json);
        if(!GPub.checkToken(rev.getCode())){
            return;
        }
        if(rev.getCode()==GNetRev.OK && getContext()!=null){
            // Assigned before initBanner so that the page count passed below, banners.size(),
            // matches the list fillView indexes.
            banners = (List)rev.getData();

            // Computed once per reply and captured by fillView rather than recomputed for every
            // page.
            final int borderRadius = QMLDisplayTools.dip2px(getContext(),50);
            int screenWidth = QMLDisplayTools.getScreenWidth(getContext());
            // Integer division: a 1080px-wide screen gives a 60px margin, and a 1000px screen
            // gives 55px (the remainder is dropped).
            int pageMargin = screenWidth/18;
            // Configuration is chained in this order: page count and item layout, then margin,
            // then finishConfig, and only after that the data source.
            bannerViewPager
                    .initBanner(banners.size(),true, R.layout.item_point_part)
                    .addPageMargin(0,pageMargin)
                    .finishConfig()
                    .addDataSource(new BannerPagerAdapter.DataSource() {
                        @Override
                        public void fillView(View view, int virtualPosition) {
                            TextView partNameLa = view.findViewById(R.id.partNameLa);
                            // virtualPosition is used directly as an index, so it must lie between
                            // 0 and banners.size()-1.
                            Map<String,Object> map = banners.get(virtualPosition);
                            final String title = QMLRead.getStr("content",map);
                            partNameLa.setText(title);

                            QMLImageLoader imageView = view.findViewById(R.id.imgView);
                            imageView.getImageView().setBorderRadius(borderRadius);
                            String url = QMLRead.getStr("image",map);
                            // The URL from "image" is loaded with Glide into the ImageView wrapped
                            // by QMLImageLoader, after its corner radius is set.
                            GGlideHelper.CreatedGlide().load(url).into(imageView.getImageView());

                            // Captured per page so the click sends the same KEY_KEYWORD/KEY_ID
                            // extras as a keyword tag.
                            final int id = QMLRead.getInt("id",map);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity(),GPainActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(GPainActivity.KEY_KEYWORD,title);
                                    bundle.putInt(GPainActivity.KEY_ID,id);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View view = inflater.inflate(R.layout.fragment_gpoint_index, container, false);

        morePartBtn = view.findViewById(R.id.morePartBtn);
        pointItemView = view.findViewById(R.id.pointItemView);
        painItemView = view.findViewById(R.id.painItemView);
        videoBtn = view.findViewById(R.id.videoBtn);
        bannerViewPager = view.findViewById(R.id.bannerView);
        // initView must run before the requests, since it assigns flexboxLayout, which the keyword
        // reply needs.
        initView(view);
        // Both requests run each time the view is created, and each reply updates only its own
        // section.
        getKeywords();
        getBannerData();

        return view;
    }

    void initView(View view){
        // 查经络
        pointItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),GPointPartListActivity.class);
                startActivity(intent);
            }
        });
        // 找病症
        painItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),GPainSearchActivity.class);
                startActivity(intent);
            }
        });
        morePartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),GKnowledgeListActivity.class);
                startActivity(intent);

            }
        });
        // flexboxLayout is bound here, not alongside the other findViewById calls in onCreateView.
        flexboxLayout = view.findViewById(R.id.flexboxLayout);
        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses getContext() where the other entries use getActivity(); either works as the
                // Intent's source context.
                Intent intent = new Intent(getContext(),GGuideActivity.class);
                startActivity(intent);
            }
        });

    }
}
