/*
 * Hosts the app's bottom-tab screen, swapping fragments in the cntView container and updating the
 * title bar, tab label colors and tab icons. onCreate wires the listeners in bindAction and then
 * selects the point tab through itemViewClick, the same method each tab tap goes through.
 * itemViewClick keeps the current tab in selectedTitleLa, selectedImgId, selectedIndex and
 * selectedFragment, and it un-highlights the old tab from those fields before overwriting them. A
 * tap on the add item or the add image opens GPointPartListActivity instead, while the setting
 * button opens a screen chosen by selectedIndex.
 */
package com.garderio.longcheng_android.Main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garderio.longcheng_android.Base.GBaseActivity;
import com.garderio.longcheng_android.Main.Device.GDeviceFragment;
import com.garderio.longcheng_android.Main.Mine.GGuideActivity;
import com.garderio.longcheng_android.Main.Mine.GMineFragment;
import com.garderio.longcheng_android.Main.Mine.GSettingActivity;
import com.garderio.longcheng_android.Main.Point.GPointIndexFragment;
import com.garderio.longcheng_android.Main.Point.GPointPartListActivity;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLTitleBar.QMLTitleBar;

public class GMainActivity extends GBaseActivity {

    /**
     * Each tab fragment is created and added only on the first visit to its tab. After that it is
     * hidden and shown, so it stays attached and keeps its state between switches.
     */
    private GPointIndexFragment pointIndexFragment;
    private GDeviceFragment deviceFragment;
    private GMineFragment mineFragment;

    QMLTitleBar titleBar;
    ImageView settingBtn;

    TextView selectedTitleLa=null;
    // normal/highlighted icon pairs per tab, indexed by selectedIndex * 2
    int[]drawableIds={R.mipmap.icon_point,R.mipmap.icon_point_h,0,0,R.mipmap.icon_mine,R.mipmap.icon_mine_h};
    /**
     * Starting with the point tab's values means the first itemViewClick in onCreate resets the
     * point icon to normal and then highlights it again, with no special case for an empty
     * selection.
     */
    int selectedImgId=R.id.pointImgView;
    int selectedIndex=0;

    private Fragment selectedFragment=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs add their fragments themselves, so fragments restored from a saved state (after
        // a rotation) would show a second time under them.
        super.onCreate(null);
        setContentView(R.layout.activity_gmain);
        // bindAction must run before the first itemViewClick, which reads settingBtn and titleBar,
        // the fields that bindAction assigns.
        bindAction();
        itemViewClick(findViewById(R.id.pointItemView));
    }

    void bindAction(){
        View.OnClickListener clk=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemViewClick(v);
            }
        };
        findViewById(R.id.pointItemView).setOnClickListener(clk);
        findViewById(R.id.addItemView).setOnClickListener(clk);
        findViewById(R.id.mineItemView).setOnClickListener(clk);

        settingBtn=findViewById(R.id.settingBtn);
        titleBar=findViewById(R.id.titleBar);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingBtnClick();
            }
        });
        findViewById(R.id.addImgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddView();
            }
        });
    }

    /**
     * Only indices 0 and 2 lead anywhere: the point tab opens GGuideActivity and the mine tab
     * opens GSettingActivity.
     */
    void settingBtnClick(){
        if(selectedIndex==0){
            startActivity(new Intent(GMainActivity.this,GGuideActivity.class));
        }
        if(selectedIndex==2){
            startActivity(new Intent(GMainActivity.this,GSettingActivity.class));
        }
    }

    void showAddView(){
        startActivity(new Intent(GMainActivity.this,GPointPartListActivity.class));
    }

    void itemViewClick(View v){
        int viewId=v.getId();
        if (viewId==R.id.addItemView){
            startActivity(new Intent(GMainActivity.this,GPointPartListActivity.class));
            return ;
        }
        if(selectedTitleLa!=null){
            selectedTitleLa.setTextColor(getResources().getColor(R.color.gray_dark));
        }
        // This restores the previous tab's normal icon. It must run before selectedIndex and selectedImgId
        // are reassigned below, because it reads the old tab's values.
        if(selectedImgId!=0){
            // Any exception here is swallowed, such as Resources.NotFoundException for a 0 entry
            // in drawableIds, and the old icon is left as it was. Example: leaving the mine tab
            // (index 2) sets mineImgView to drawableIds[4], icon_mine.
            try {
                ImageView imgView = findViewById(selectedImgId);
                Drawable d = getResources().getDrawable(drawableIds[selectedIndex * 2]);
                imgView.setImageDrawable(d);
            }
            catch (Exception e){

            }
        }

        FragmentManager manager=getSupportFragmentManager();
        FragmentTransaction transaction=manager.beginTransaction();

        Fragment fragment=null;
        if(viewId==R.id.pointItemView){
            // The label is looked up inside the tapped item view, so each tab's title TextView
            // must sit within its item layout.
            selectedTitleLa=v.findViewById(R.id.pointTitleLa);
            selectedImgId=R.id.pointImgView;
            selectedIndex=0;
            if(pointIndexFragment==null){
                pointIndexFragment=new GPointIndexFragment();
                transaction.add(R.id.cntView,pointIndexFragment);
            }
            fragment=pointIndexFragment;
            settingBtn.setVisibility(View.GONE);
            settingBtn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_info));
            titleBar.getTitleLa().setText("云帆健康");
        }

        if(viewId==R.id.addItemView){
            selectedTitleLa=v.findViewById(R.id.addTitleLa);
            selectedImgId=R.id.addImgView;
            selectedIndex=1;
            if(deviceFragment==null){
                deviceFragment=new GDeviceFragment();
                transaction.add(R.id.cntView,deviceFragment);
            }
            fragment=deviceFragment;
            settingBtn.setVisibility(View.GONE);
            titleBar.getTitleLa().setText("热敏灸");
        }

        if(viewId==R.id.mineItemView){
            selectedTitleLa=v.findViewById(R.id.mineTitleLa);
            selectedImgId=R.id.mineImgView;
            selectedIndex=2;
            if(mineFragment==null){
                mineFragment=new GMineFragment();
                transaction.add(R.id.cntView,mineFragment);
            }
            fragment=mineFragment;
            settingBtn.setVisibility(View.VISIBLE);
            settingBtn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_settings));
            titleBar.getTitleLa().setText("我的");
        }

        // Any add, the hide of the previous fragment and the show of the new one share this
        // transaction, so the switch is applied as one step at the commit below. On the first call
        // selectedFragment is null and nothing is hidden.
        if(selectedFragment!=null){
            transaction.hide(selectedFragment);
        }
        if(fragment!=null){
            transaction.show(fragment);
            selectedFragment=fragment;
        }

        transaction.commit();
        if(selectedTitleLa!=null) {
            selectedTitleLa.setTextColor(getResources().getColor(R.color.mainColor));
        }
        ImageView imgView = findViewById(selectedImgId);
        try {
            // Highlighted icons sit at odd indices: the point tab (index 0) takes drawableIds[1],
            // icon_point_h, and the mine tab (index 2) takes drawableIds[5], icon_mine_h.
            int imgIndex = selectedIndex * 2 + 1;
            int drawableId = drawableIds[imgIndex];
            Drawable drawable = getResources().getDrawable(drawableId);
            imgView.setImageDrawable(drawable);
        }
        catch (Exception e){
        }
    }

}
