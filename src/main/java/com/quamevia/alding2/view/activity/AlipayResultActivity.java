/*
 * Shows a fixed failure image and a "not supported" message for every order it is given, because
 * nothing on this screen starts a payment. If the intent carries a PayOrderResp, a details line
 * adds the order's subject, amount with currency unit, and order id. The one button closes the
 * screen.
 */
package com.quamevia.alding2.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.entity.PayOrderResp;

// The Alipay result of an order ("PayOrder_info"): no Alipay payment is made here, so it shows the order as not paid.
public class AlipayResultActivity extends BaseSwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        // A missing or absent extra gives null, and the details view then keeps whatever text the
        // layout gives it.
        PayOrderResp order = (PayOrderResp) getIntent().getSerializableExtra("PayOrder_info");
        ((ImageView) findViewById(R.id.pay_result_image)).setImageResource(R.drawable.ic_payment_result_fail);
        ((TextView) findViewById(R.id.pay_result_info)).setText(R.string.pay_result_not_support);
        if (order != null) {
            ((TextView) findViewById(R.id.pay_result_extern_info)).setText(order.getSubject() + "  "
                    + order.getChargeMoney() + getString(R.string.momeny_unit) + "\n" + order.getOrderId());
        }
        // finish only pops this screen back to its caller; no result is set for the caller to
        // read.
        findViewById(R.id.BT_pay_result_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
