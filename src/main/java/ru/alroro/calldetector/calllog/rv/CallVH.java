/*
 * Row holder for the call log list. newInstance inflates the row layout, and the constructor finds
 * the title, number, time, type icon and info views once, so that binding code can reuse them for
 * every row it shows.
 */
package ru.alroro.calldetector.calllog.rv;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.alroro.calldetector.R;

/**
 * Строка журнала звонков
 */
public class CallVH extends RecyclerView.ViewHolder {
    TextView title;
    TextView number;
    TextView time;
    ImageView type;
    TextView info;

    private CallVH(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        number = itemView.findViewById(R.id.number);
        time = itemView.findViewById(R.id.time);
        type = itemView.findViewById(R.id.type);
        info = itemView.findViewById(R.id.info);
    }

    static CallVH newInstance(ViewGroup parent) {
        // With the parent passed and attachToRoot false, the row gets the parent's layout params,
        // and the RecyclerView still does the attaching.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call, parent, false);
        return new CallVH(v);
    }
}
