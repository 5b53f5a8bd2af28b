/*
 * Styles each title cell by its position. Cell 0 gets the filled left shape and white text, the
 * last cell gets a transparent right shape, and the others get a transparent background; every
 * cell other than 0 uses main-colour text.
 */
package com.quamevia.alding2.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quamevia.alding2.R;

import java.util.Arrays;

// Tab strip cells (layout track_grid_menu: a RelativeLayout whose child 1 is the title); cell 0
// starts selected. The screens restyle the cells on a tab change.
public class MenuGridAdapter extends RowAdapter<String> {

    public MenuGridAdapter(Context context, String[] titles) {
        super(context, Arrays.asList(titles), R.layout.track_grid_menu);
    }

    @Override
    protected void bind(View convertView, String text, int position) {
        TextView title = (TextView) convertView.findViewById(R.id.track_menu_text);
        View divider = convertView.findViewById(R.id.track_grid_div_line);
        title.setText(text);
        // Cell 0 hides its divider, but INVISIBLE keeps the divider's space, so every cell lays
        // out the same.
        divider.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        // With a single title, cell 0 is also the last cell and keeps the selected left shape.
        if (position == 0) {
            title.setTextColor(convertView.getResources().getColor(R.color.white));
            convertView.setBackgroundResource(R.drawable.track_left_main_color_fillet);
        } else {
            title.setTextColor(convertView.getResources().getColor(R.color.app_main_color));
            convertView.setBackgroundResource(position == getCount() - 1
                    ? R.drawable.track_right_transparent_fillet : R.color.transparent);
        }
    }
}
