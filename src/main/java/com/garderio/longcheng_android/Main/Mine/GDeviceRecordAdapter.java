/*
 * Binds device record maps to rows showing a title, a start time and a duration text. The list
 * comes from the owning activity and is read on each bind, so rows reflect its in-place changes
 * after a notify. The duration is built from a seconds count split into hours, minutes and
 * seconds, with zero parts omitted.
 */
package com.garderio.longcheng_android.Main.Mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garderio.longcheng_android.R;
import com.garderio.qmlkit.Widget.QMLRead;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GDeviceRecordAdapter extends RecyclerView.Adapter<GDeviceRecordAdapter.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's, so the adapter reads the
     * activity's list directly.
     */
    List<Map<String,Object>> list = new ArrayList<>();
    Context context;

    public GDeviceRecordAdapter(Context context,List<Map<String,Object>> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_device_record,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull GDeviceRecordAdapter.ViewHolder holder, int position) {
        Map<String,Object> dic = list.get(position);
        String title = QMLRead.getStr("title",dic);
        String time = QMLRead.getStr("start_time",dic);
        holder.titleLa.setText(title);
        holder.timeLa.setText(time);
        // Worked example: 3725 seconds gives hour 1, minute 125/60 = 2, second 5, text label +
        // "1h2m5s"; 3600 gives only "1h"; 0 gives the bare label.
        int seconds = QMLRead.getInt("time",dic);
        int hour = seconds / 3600;
        String str = "热敏灸时长：";
        if (hour > 0){
            str += hour+"h";
        }
        // The remainder after whole hours is taken first so minutes stay in 0–59.
        int minute = seconds % 3600 / 60;
        if (minute > 0){
            str += minute +"m";
        }
        int second = seconds % 60;
        if (second > 0){
            str += second +"s";
        }
        holder.durationLa.setText(str);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView titleLa;
        TextView timeLa;
        TextView durationLa;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleLa = itemView.findViewById(R.id.titleLa);
            timeLa = itemView.findViewById(R.id.timeLa);
            durationLa = itemView.findViewById(R.id.durationLa);
        }
    }
}
