/*
 * Binds guardian entities into rows and tracks one selected position. setSelectedIndex stores the
 * position and, when it names an existing row, reports that guardian to the listener as a Guardian
 * built from its phone, nickname, main flag and head URL. bind checks only the row at that
 * position.
 */
package com.quamevia.alding2.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.alding2.R;
import com.quamevia.alding2.dao.Guardian;
import com.quamevia.alding2.entity.GuardianEntity;
import com.quamevia.alding2.utils.OnSelectListener;

import java.util.List;

// Single-choice guardian rows (layout select_talk_list_item: head image, nickname, phone, mark);
// the pick set by setSelectedIndex is marked and reported to the OnSelectListener.
public class GuardianListAdapter extends RowAdapter<GuardianEntity> {

    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    private final OnSelectListener listener;
    /**
     * -1 means no row is checked; any value outside the rows leaves every checkbox unchecked.
     */
    private int selectedIndex = -1;

    public GuardianListAdapter(Context context, List<GuardianEntity> guardians, ImageLoader imageLoader,
            DisplayImageOptions options, OnSelectListener listener) {
        super(context, guardians, R.layout.select_talk_list_item);
        this.imageLoader = imageLoader;
        this.options = options;
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // An out-of-range index such as -1 still clears the mark but sends no callback; the
        // listener always receives true.
        if (listener != null && index >= 0 && index < getCount()) {
            GuardianEntity g = getItem(index);
            // getIsMain() == 1 becomes the boolean main flag; any other value means not main.
            listener.OnSelected(true, new Guardian(g.getPhone(), g.getNickName(), g.getIsMain() == 1, g.getHeadUrl()));
        }
    }

    @Override
    protected void bind(View convertView, GuardianEntity guardian, int position) {
        imageLoader.displayImage(guardian.getHeadUrl(), (ImageView) convertView.findViewById(R.id.head_img), options);
        ((TextView) convertView.findViewById(R.id.nick_name)).setText(guardian.getNickName());
        ((TextView) convertView.findViewById(R.id.TV_phone)).setText(guardian.getPhone());
        ((CompoundButton) convertView.findViewById(R.id.checkbox)).setChecked(position == selectedIndex);
    }
}
