package com.quamevia.alding2.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.alding2.R;
import com.quamevia.alding2.entity.RecommendProductResp;
import com.quamevia.alding2.request.PositionRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.adapter.RowAdapter;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.util.ArrayList;
import java.util.List;

// Recommended products: mode 1 lists them all (MoreProductActivity), mode 2 the first few (MyGalbsActivity); a tap opens the product page.
public class RecommendFragment extends Fragment {
    private static final int SHORT_LIST = 3;
    private final List<RecommendProductResp.Product> products = new ArrayList<RecommendProductResp.Product>();
    private BaseAdapter adapter;
    private Activity activity;

    public static Fragment newInstance(int mode) {
        RecommendFragment fragment = new RecommendFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_suoluo_product, container, false);
        ListView list = (ListView) view.findViewById(R.id.product_xlistview);
        adapter = new RowAdapter<RecommendProductResp.Product>(activity, products, R.layout.product_xgridview_item) {
            protected void bind(View convertView, RecommendProductResp.Product product, int position) {
                ((TextView) convertView.findViewById(R.id.product_title)).setText(product.getTitle());
                ImageLoader.getInstance().displayImage(product.getImageUrl(),
                        (ImageView) convertView.findViewById(R.id.product_image));
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(activity, ProductVebViewAcitivity.class);
                intent.putExtra("h5url", products.get(position).getH5url());
                startActivity(intent);
            }
        });
        if (products.isEmpty()) {
            loadProducts();
        }
        return view;
    }

    private void loadProducts() {
        final int mode = getArguments() == null ? 1 : getArguments().getInt("mode", 1);
        PositionRequest request = new PositionRequest(new RequestHeader(activity, RequestType.Module.USER_MANAGER,
                RequestType.Action.PRODUCT_RECOMMEND_QUERY));
        HttpClient.post(activity, getString(R.string.url_user_manager), new ByteArrayEntity(request.build().toByteArray()),
                null, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        try {
                            RecommendProductResp resp = JsonParser.fromJson(content, RecommendProductResp.class);
                            if (resp.getState() == 1 && resp.getItems() != null) {
                                List<RecommendProductResp.Product> items = resp.getItems();
                                products.clear();
                                products.addAll(mode == 2 && items.size() > SHORT_LIST ? items.subList(0, SHORT_LIST) : items);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            ToastUtils.show(activity, R.string.server_data_abnormal);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                        ToastUtils.show(activity, R.string.network_exception);
                    }
                });
    }
}
