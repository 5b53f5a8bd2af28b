/*
 * Wraps each period row in a SlideView, built only when no recycled view is given. Every getView
 * resets the row, splits the period text at the dash into start and end, and retags the delete
 * holder with the current position.
 */
package com.quamevia.alding2.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.view.SlideView;

import java.util.List;

// "HH:mm-HH:mm" period rows (layout times_quantum_list_item inside a SlideView); the delete
// button R.id.holder carries the row position as an Integer tag and reports to the given listener.
public class TimeQuantumAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> times;
    private final View.OnClickListener deleteListener;
    private final SlideView.SlideListener slideListener;

    public TimeQuantumAdapter(Context context, List<String> times, View.OnClickListener deleteListener,
            SlideView.SlideListener slideListener) {
        this.context = context;
        this.times = times;
        this.deleteListener = deleteListener;
        this.slideListener = slideListener;
    }

    @Override
    public int getCount() {
        return times.size();
    }

    @Override
    public Object getItem(int position) {
        return times.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SlideView row = (SlideView) convertView;
        if (row == null) {
            row = new SlideView(context);
            row.setContentView(LayoutInflater.from(context).inflate(R.layout.times_quantum_list_item, row, false));
            // The slide listener is set only when a row is created; recycled rows keep the one
            // they already have.
            row.setSlideListener(slideListener);
        }
        row.reset();
        // "08:00-12:30" gives "08:00" and "12:30"; text without a dash puts all of it in the start
        // field and leaves the end empty.
        String[] period = times.get(position).split("-");
        ((TextView) row.findViewById(R.id.start_time_tv)).setText(period[0]);
        ((TextView) row.findViewById(R.id.end_time_tv)).setText(period.length > 1 ? period[1] : "");
        View holder = row.findViewById(R.id.holder);
        // The tag is reset on every bind, so a recycled row reports its current position, not the
        // one it was built for.
        holder.setTag(Integer.valueOf(position));
        holder.setOnClickListener(deleteListener);
        return row;
    }
}
