package com.quamevia.alding2.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevia.alding2.R;

// Tab strip cells (layout track_grid_menu: a RelativeLayout whose child 1 is the title); cell 0
// starts selected. The screens restyle the cells on a tab change.
public class MenuGridAdapter extends BaseAdapter {

    private final Context context;
    private final String[] titles;

    public MenuGridAdapter(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.track_grid_menu, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.track_menu_text);
        View divider = convertView.findViewById(R.id.track_grid_div_line);
        title.setText(titles[position]);
        divider.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        if (position == 0) {
            title.setTextColor(context.getResources().getColor(R.color.white));
            convertView.setBackgroundResource(R.drawable.track_left_main_color_fillet);
        } else {
            title.setTextColor(context.getResources().getColor(R.color.app_main_color));
            convertView.setBackgroundResource(position == titles.length - 1
                    ? R.drawable.track_right_transparent_fillet : R.color.transparent);
        }
        return convertView;
    }
}
