/*
 * Binds each service package into a row, showing the charged price as the headline and the list
 * price beside it.
 */
package com.quamevia.alding2.view.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.entity.PayPackageInfo;

import java.util.List;

// Service package rows (layout pay_list_item: discount price, price, feature, description).
public class PayPackageAdapter extends RowAdapter<PayPackageInfo.PayPackage> {

    public PayPackageAdapter(Activity activity, List<PayPackageInfo.PayPackage> packages) {
        super(activity, packages, R.layout.pay_list_item);
    }

    /**
     * For example, price 100 with discount 80 shows 80 and 100, while discount 0 shows 100 twice.
     * Feature and description are set as plain text.
     */
    @Override
    protected void bind(View convertView, PayPackageInfo.PayPackage item, int position) {
        // the headline is what an order charges: the discount price where there is one (not 0), else the price
        ((TextView) convertView.findViewById(R.id.TV_discount_price)).setText(String.valueOf(
                item.getDiscountPrice() > 0 ? item.getDiscountPrice() : item.getPrice()));
        ((TextView) convertView.findViewById(R.id.TV_Price)).setText(String.valueOf(item.getPrice()));
        ((TextView) convertView.findViewById(R.id.TV_feature)).setText(item.getFeature());
        ((TextView) convertView.findViewById(R.id.TV_describe)).setText(item.getDescribe());
    }
}
