/*
 * Renders acupoint rows from a list of maps into item_point views and sends a tapped row's details
 * to GDevicePreviewActivity. GPainActivity and GPointActivity each hand it their own list. The
 * adapter keeps that reference, so their in-place clear and addAll calls, followed by
 * notifyDataSetChanged, show up here. Only GPointActivity fills partName, partId and partImg;
 * GPainActivity leaves them at their defaults.
 */
package com.garderio.longcheng_android.Main.Point;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garderio.longcheng_android.Base.GGlideHelper;
import com.garderio.longcheng_android.Main.Device.GDeviceFragment;
import com.garderio.longcheng_android.Main.Device.GDevicePreviewActivity;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLImageLoader.QMLImageLoader;
import com.garderio.qmlkit.Widget.QMLRead;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GPointAdapter extends RecyclerView.Adapter<GPointAdapter.ViewHolder>
{
    Context context;
    /**
     * When this is empty, the row's own "name" is passed on as the part title instead.
     */
    String partName = "";
    int partId = 0;
    String partImg = "";
    List<Map<String,Object>> list = new ArrayList<>();
    public GPointAdapter(Context context, List<Map<String,Object>> list)
    {
        this.context = context;
        // Stores the caller's list itself in place of the empty default, so the owning activity's
        // updates are seen by getItemCount and onBindViewHolder.
        this.list = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false so the RecyclerView adds the view itself while the parent's layout
        // params still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.item_point, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        Map<String, Object> model = list.get(position);
        String title = QMLRead.getStr("title", model);
        String time = QMLRead.getStr("time", model);
        String address = QMLRead.getStr("address", model);
        String usefor = QMLRead.getStr("usefor", model);
        String image = QMLRead.getStr("image", model);
        String name = QMLRead.getStr("name", model);
        String function = QMLRead.getStr("function", model);

        holder.locationLa.setText(address);
        holder.effectLa.setText(usefor);
        holder.functionLa.setText(function);
        holder.timeLa.setText(time);
        holder.pointNameLa.setText(title);
        GGlideHelper.CreatedGlide().load(image)
                .into(holder.imgView.getImageView());

        // id and the strings above are fixed for this bind, so the listener set below carries this
        // row's values; a recycled holder gets a new listener on its next bind.
        int id = QMLRead.getInt("id", model);

        holder.actionBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, GDevicePreviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(GDeviceFragment.INFO_KEY_ID, id);
                // Example: from GPointActivity, with partName set, every row passes that part
                // title; from GPainActivity, partName is "", so each row passes its own name.
                if (TextUtils.isEmpty(GPointAdapter.this.partName) == true)
                {
                    bundle.putString(GDeviceFragment.INFO_KEY_PART_TITLE, name);
                }
                else
                {
                    bundle.putString(GDeviceFragment.INFO_KEY_PART_TITLE, GPointAdapter.this.partName);
                }

                bundle.putString(GDeviceFragment.INFO_KEY_POINT_TITLE, title);
                bundle.putString(GDeviceFragment.INFO_KEY_POINT_IMAGE, image);
                bundle.putString(GDeviceFragment.INFO_KEY_POINT_POSITION, address);
                bundle.putString(GDeviceFragment.INFO_KEY_POINT_FUNCTION, usefor);
                bundle.putString(GDeviceFragment.INFO_KEY_POINT_METHOD, function);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // Reads the shared list's current size, so it is 0 until the first load fills it.
        return list.size();
    }

    //绑定视图
    class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView locationLa;
        public TextView effectLa;
        public TextView functionLa;
        public TextView timeLa;
        public TextView pointNameLa;
        public QMLImageLoader imgView;
        public TextView actionBtn;

        /**
         * Looks up the seven item_point views once per holder, so binding only sets text, the
         * image and the listener.
         */
        public ViewHolder(View itemView)
        {
            super(itemView);
            locationLa = itemView.findViewById(R.id.locationLa);
            effectLa = itemView.findViewById(R.id.effectLa);
            functionLa = itemView.findViewById(R.id.functionLa);
            timeLa = itemView.findViewById(R.id.timeLa);
            pointNameLa = itemView.findViewById(R.id.pointNameLa);
            imgView = itemView.findViewById(R.id.imgView);
            actionBtn = itemView.findViewById(R.id.actionBtn);
        }
    }
}
