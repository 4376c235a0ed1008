/*
 * Binds product maps to rows of item_product, showing title, intro text and image per row. A tap
 * opens GWebActivity with the product's HTML content under its title. The list is the caller's own
 * object, so the adapter reflects every change the caller makes once it is notified.
 */
package com.garderio.longcheng_android.Main.Mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garderio.longcheng_android.Base.GGlideHelper;
import com.garderio.longcheng_android.Base.GWebActivity;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLImageLoader.QMLImageLoader;
import com.garderio.qmlkit.Widget.QMLRead;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GProductAdapter extends RecyclerView.Adapter<GProductAdapter.ViewHolder>{
    /**
     * The initial empty list is replaced in the constructor by the caller's list; the reference is
     * kept, not a copy.
     */
    List<Map<String, Object>> list = new ArrayList<>();
    Context context;
    public GProductAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        this.list = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_product,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each row reads the keys title, image, intro and content. Content is not shown in the
        // row; it is only passed on when the row is tapped.
        Map<String, Object> data = list.get(position);
        String title = QMLRead.getStr("title", data);
        String imageUrl = QMLRead.getStr("image", data);
        String desc = QMLRead.getStr("intro", data);
        String content = QMLRead.getStr("content", data);
        holder.nameLa.setText(title);
        holder.descLa.setText(desc);
        GGlideHelper.CreatedGlide().load(imageUrl).into(holder.imgView.getImageView());
        // A new listener is set on every bind, so a recycled holder opens the item it currently
        // shows rather than the one it was first bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GWebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(GWebActivity.HTML_KEY, content);
                bundle.putString(GWebActivity.TITLE_KEY, title);
                intent.putExtras(bundle);
                // Started from the context given to the constructor; GProductActivity passes
                // itself, so this starts from an activity.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView nameLa, descLa;
        QMLImageLoader imgView;
        public ViewHolder(View itemView) {
            super(itemView);
            this.nameLa = itemView.findViewById(R.id.nameLa);
            this.descLa = itemView.findViewById(R.id.descLa);
            this.imgView = itemView.findViewById(R.id.imgView);
        }
    }
}
