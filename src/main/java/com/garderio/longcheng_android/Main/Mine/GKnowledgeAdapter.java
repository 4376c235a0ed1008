/*
 * Binds knowledge article maps to title rows and opens the full article on tap. Each bind reads
 * `title` and `content` from the row's map and attaches a fresh click listener capturing those two
 * strings, so a recycled holder always opens the article it currently shows. The tap starts
 * `GWebActivity`, passing the HTML content and title through its bundle keys.
 */
package com.garderio.longcheng_android.Main.Mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garderio.longcheng_android.Base.GWebActivity;
import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLRead;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GKnowledgeAdapter extends RecyclerView.Adapter<GKnowledgeAdapter.ViewHolder> {

        /**
         * The constructor replaces this list with the activity's own list, so in-place changes
         * there show after a notify.
         */
        List<Map<String,Object>> list = new ArrayList<>();
        Context context;

        public GKnowledgeAdapter(Context context,List<Map<String,Object>> list) {
        this.context = context;
        this.list = list;
    }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(context).inflate(R.layout.item_knowledge,parent,false);
                return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull GKnowledgeAdapter.ViewHolder holder, int position) {
                Map<String,Object> dic = list.get(position);
                String title = QMLRead.getStr("title",dic);
                String content = QMLRead.getStr("content",dic);
                holder.titleLa.setText(title);
                // Set on every bind because holders are reused; an earlier listener would carry
                // another row's strings.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // `context` must be able to start activities; the list activity
                                // passes itself.
                                Intent i = new Intent(context,GWebActivity.class);
                                Bundle b = new Bundle();
                                b.putString(GWebActivity.HTML_KEY,content);
                                b.putString(GWebActivity.TITLE_KEY,title);
                                i.putExtras(b);
                                context.startActivity(i);
                        }
                });
        }

        @Override
        public int getItemCount() {
                return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
                TextView titleLa;
                public ViewHolder(@NonNull View itemView) {
                        super(itemView);
                        titleLa = itemView.findViewById(R.id.titleLa);
                }
        }
}
