/*
 * Adapts the caller's list of maps into rows that show "title" text and a rounded "image". Tapping
 * a row opens GPointActivity with that row's title, image and id as extras.
 */
package com.garderio.longcheng_android.Main.Point;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garderio.longcheng_android.Base.GGlideHelper;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLDisplayTools;
import com.garderio.qmlkit.Widget.QMLImageLoader.QMLImageLoader;
import com.garderio.qmlkit.Widget.QMLRead;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GPointPartListAdapter  extends RecyclerView.Adapter<GPointPartListAdapter.ViewHolder> {
    /**
     * The initializer is overwritten by the constructor, so rows always reflect the caller's list
     * and its later changes.
     */
    List<Map<String,Object>> list = new ArrayList<>();
    Context context;
    public GPointPartListAdapter(Context ctx,List<Map<String,Object>>list){
        context = ctx;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // parent supplies layout params; attachToRoot is false because RecyclerView attaches the
        // row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_point_part_list,parent,false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Map<String, Object> item = list.get(position);
        // 组件数据
        final String title = QMLRead.getStr("title",item);
        final String image = QMLRead.getStr("image",item);
        holder.pointNameLa.setText(title);

        // Recomputed on every bind. It is the same 50dp radius used for the banner pages in
        // GPointIndexFragment.
        final int borderRadius = QMLDisplayTools.dip2px(context,50);
        holder.imageLoader.getImageView().setBorderRadius(borderRadius);
        GGlideHelper.CreatedGlide().load(image).into(holder.imageLoader.getImageView());

        // The listener is replaced on each bind, so a recycled holder always opens the row now
        // shown, not the one it first displayed.
        final int id = QMLRead.getInt("id",item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, GPointActivity.class);
                Bundle bundle = new Bundle();
                // 传递数据
                bundle.putString(GPointActivity.INFO_KEY_TITLE,title);
                bundle.putString(GPointActivity.INFO_KEY_IMAGE,image);
                bundle.putInt(GPointActivity.INFO_KEY_ID,id);
                intent.putExtras(bundle);
                // Started from the stored context. GPointPartListActivity passes itself, so this
                // is an Activity context.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Tracks the shared list's current size; the owner must call notifyDataSetChanged after
        // changing it.
        return list.size();
    }

    /**
     * Looks up the two child views once per inflated row, so binds do not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView pointNameLa;
        QMLImageLoader imageLoader;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pointNameLa = itemView.findViewById(R.id.pointNameLa);
            imageLoader = itemView.findViewById(R.id.imgView);
        }
    }
}
