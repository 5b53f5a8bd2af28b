package com.quamevia.alding2.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.entity.PayPackageInfo;

import java.util.List;

// Service package rows (layout pay_list_item: discount price, price, feature, description).
public class PayPackageAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<PayPackageInfo.PayPackage> packages;

    public PayPackageAdapter(Activity activity, List<PayPackageInfo.PayPackage> packages) {
        this.activity = activity;
        this.packages = packages;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.pay_list_item, parent, false);
        }
        PayPackageInfo.PayPackage item = packages.get(position);
        ((TextView) convertView.findViewById(R.id.TV_discount_price)).setText(String.valueOf(item.getDiscountPrice()));
        ((TextView) convertView.findViewById(R.id.TV_Price)).setText(String.valueOf(item.getPrice()));
        ((TextView) convertView.findViewById(R.id.TV_feature)).setText(item.getFeature());
        ((TextView) convertView.findViewById(R.id.TV_describe)).setText(item.getDescribe());
        return convertView;
    }
}
