package com.quamevia.alding2.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.alding2.R;
import com.quamevia.alding2.dao.PhotoBean;

import java.util.List;

// Photo rows (layout photo_list_item: thumbnail, name, time, delete button); the delete button
// carries the row position as an Integer tag and reports to the given listener.
public class PhotoListAdapter extends BaseAdapter {

    private final Context context;
    private final List<PhotoBean> photos;
    private final View.OnClickListener deleteListener;

    public PhotoListAdapter(Context context, List<PhotoBean> photos, View.OnClickListener deleteListener) {
        this.context = context;
        this.photos = photos;
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_list_item, parent, false);
        }
        PhotoBean photo = photos.get(position);
        ImageLoader.getInstance().displayImage(photo.getDownUrl(), (ImageView) convertView.findViewById(R.id.img));
        ((TextView) convertView.findViewById(R.id.photo_title_tv)).setText(photo.getName());
        ((TextView) convertView.findViewById(R.id.photo_time_tv)).setText(photo.getCreateTime());
        View delete = convertView.findViewById(R.id.photo_del_img);
        delete.setTag(Integer.valueOf(position));
        delete.setOnClickListener(deleteListener);
        return convertView;
    }
}
