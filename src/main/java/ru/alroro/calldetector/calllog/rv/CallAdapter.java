/*
 * Binds each CallModel in a shared list to a CallVH row. It keeps a reference to the list instead
 * of a copy, so changes made in place by the lookup task appear after a notify. Each bind sets the
 * row background by position, chooses between name and number for the title, formats the date,
 * picks the icon and title color from the call type, shows the info line only when it has text,
 * and reports clicks by position.
 */
package ru.alroro.calldetector.calllog.rv;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.alroro.calldetector.R;

public class CallAdapter extends RecyclerView.Adapter<CallVH> {

    /**
     * The caller's list reference, not a copy.
     */
    private List<CallModel> list;
    /**
     * Set by the activity before the adapter is attached.
     */
    private CallRVListener listener;

    public CallAdapter(List<CallModel> callModelList) {
        list = callModelList;
    }

    public void setListener(CallRVListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public CallVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return CallVH.newInstance(viewGroup);
    }

    @Override
    public void onBindViewHolder(@NonNull CallVH h, int i) {
        // Rows alternate backgrounds: odd positions such as 3 get the dark drawable, and even ones
        // such as 4 get the theme's selectableItemBackground, which is resolved on each bind.
        if (i%2!=0) h.itemView.setBackgroundResource(R.drawable.item_background_dark);
        else {
            int[] attrs = new int[]{android.R.attr.selectableItemBackground};
            TypedArray ta = h.itemView.getContext().obtainStyledAttributes(attrs);
            Drawable drawableFromTheme = ta.getDrawable(0);
            // The TypedArray is recycled once its drawable is read, as the API requires.
            ta.recycle();
            h.itemView.setBackground(drawableFromTheme);
        }
        // With a cached contact name, the name becomes the title and the number moves to the
        // second line; without one, the number is the title and that line is hidden.
        if (list.get(i).getCachedName() != null) {
            h.title.setText(list.get(i).getCachedName());
            h.number.setVisibility(View.VISIBLE);
            h.number.setText(list.get(i).getNumber());
        } else {
            h.title.setText(list.get(i).getNumber());
            h.number.setVisibility(View.GONE);
        }
        Date date = new Date(list.get(i).getDate());
        // Day, full month name, year and 24-hour time in the default locale.
        h.time.setText(new SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.getDefault()).format(date));
        Log.d("qweqweqwe", list.get(i).getType()+" - "+list.get(i).getNumber());
        // Incoming, outgoing and missed calls each get their own icon and color, rejected calls
        // look like missed ones, and any other type gets no icon.
        switch (list.get(i).getType()){
            case CallLog.Calls.INCOMING_TYPE:
                h.type.setImageResource(R.drawable.ic_call_incoming);
                h.title.setTextColor(h.itemView.getContext().getResources().getColor(R.color.colorPrimaryDark));
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                h.type.setImageResource(R.drawable.ic_call_outgoing);
                h.title.setTextColor(h.itemView.getContext().getResources().getColor(R.color.colorPrimary));
                break;
            case CallLog.Calls.MISSED_TYPE:
                h.type.setImageResource(R.drawable.ic_call_missed);
                h.title.setTextColor(h.itemView.getContext().getResources().getColor(R.color.colorAccent));
                break;
            case CallLog.Calls.REJECTED_TYPE:
                h.type.setImageResource(R.drawable.ic_call_missed);
                h.title.setTextColor(h.itemView.getContext().getResources().getColor(R.color.colorAccent));
                break;
            default:
                h.title.setTextColor(h.itemView.getContext().getResources().getColor(R.color.colorPrimaryDark));
                h.type.setImageResource(0);
                break;
        }
        // Rows start with empty info from CallListTask, so this line stays hidden until
        // CallInfoTask fills it.
        if (list.get(i).getInfo().isEmpty()) h.info.setVisibility(View.GONE);
        else h.info.setVisibility(View.VISIBLE);
        h.info.setText(list.get(i).getInfo());
        // Captures the position at bind time.
        h.itemView.setOnClickListener(view -> listener.onClick(i));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
