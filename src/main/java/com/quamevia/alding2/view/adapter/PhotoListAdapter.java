/*
 * Binds each photo into a row and loads its thumbnail from the download URL through the shared
 * ImageLoader instance. The delete button's tag lets one listener work out which photo to remove.
 */
package com.quamevia.alding2.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.alding2.R;
import com.quamevia.alding2.dao.PhotoBean;

import java.util.List;

// Photo rows (layout photo_list_item: thumbnail, name, time, delete button); the delete button
// carries the row position as an Integer tag and reports to the given listener.
public class PhotoListAdapter extends RowAdapter<PhotoBean> {

    private final View.OnClickListener deleteListener;

    public PhotoListAdapter(Context context, List<PhotoBean> photos, View.OnClickListener deleteListener) {
        super(context, photos, R.layout.photo_list_item);
        this.deleteListener = deleteListener;
    }

    @Override
    protected void bind(View convertView, PhotoBean photo, int position) {
        ImageLoader.getInstance().displayImage(photo.getDownUrl(), (ImageView) convertView.findViewById(R.id.img));
        ((TextView) convertView.findViewById(R.id.photo_title_tv)).setText(photo.getName());
        ((TextView) convertView.findViewById(R.id.photo_time_tv)).setText(photo.getCreateTime());
        View delete = convertView.findViewById(R.id.photo_del_img);
        // The tag is reset on every bind, so a recycled row never reports the position it held
        // before.
        delete.setTag(Integer.valueOf(position));
        // The same listener object serves every row; it tells rows apart only by the tag.
        delete.setOnClickListener(deleteListener);
    }
}
