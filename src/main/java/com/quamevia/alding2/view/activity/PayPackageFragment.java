/*
 * Fetches the list of pay packages from the pay-manager endpoint and shows them in a list whose
 * rows open the payment-mode screen. onCreateView inflates the layout and then either starts
 * loadPackages or, when packages already holds a list from an earlier view of this same fragment
 * instance, calls bindList at once. loadPackages posts a serialized request. Its success callback
 * stores the parsed items in packages and then calls bindList, which wires an adapter and a click
 * handler to that list.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.entity.PayPackageInfo;
import com.quamevia.alding2.request.PayRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.adapter.PayPackageAdapter;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class PayPackageFragment extends Fragment{
	
	private View rootView;
	private Context context;
	
	//套餐
	private ListView listView = null;
	PayPackageAdapter adapter = null;
	private List<PayPackageInfo.PayPackage> packages = null;
	
	private void initContext() {
		context = this.getActivity();
	}
	
    /**
     * Returns as soon as the request is posted; the list is bound later, from the success callback
     * below.
     */
    private void loadPackages(final Context context)
    {
    	RequestHeader header = new RequestHeader(context,RequestType.Module.PAY, RequestType.Action.PAY_PACKAGE_INFO_GET);
		
		PayRequest rq = new PayRequest(0, header);
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {

			@Override
			public void onFailure(int code, Header[] headers, String content, Throwable error) {
				ToastUtils.show(context,R.string.network_exception);
			}

			@Override
			public void onSuccess(int code, Header[] headers, String content) {
				
				try {
					PayPackageInfo packageInfo = JsonParser.fromJson(content,PayPackageInfo.class);
					// A state of 1 is the only success value. Any other state, or an exception
					// from parsing or from bindList, ends in a toast and leaves the list unbound.
					if (1 == packageInfo.getState()) {
						packages = packageInfo.getItems();
						bindList();
						
					} else {
						ToastUtils.show(context, context.getString(R.string.get_set_meal_failure));
					}
					
				} catch (Exception ex) {
					ToastUtils.show(context, context.getString(R.string.parse_set_meal_failure));
				}
			}
		};
		
		// The request object is serialized to bytes and sent as the raw POST body, with no extra
		// headers.
		byte[] data = rq.build().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(data);

		HttpClient.post(context, context.getResources().getString(R.string.url_pay_manager), entity, null, handler);
    }
    
    private void bindList(){
    	// Looks the list up from rootView each time, so onCreateView must have inflated the layout
    	// first; a new adapter is built over the current packages.
    	listView = (ListView)rootView.findViewById(R.id.payPackage_list);
    	adapter = new PayPackageAdapter(getActivity(), packages);
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes packages directly, the same list the adapter was given; the
				// chosen package travels to the next screen as the "PayPackage_info" extra.
				PayPackageInfo.PayPackage pp = packages.get(position);
				
				Intent intent  = new Intent(context,ActivityPaymentMode.class);
				intent.putExtra("PayPackage_info", pp);
				startActivity(intent);
			}
		});
    }
 
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.fragment_pay_product, container, false);
    	
    	initContext();
    	
    	// packages lives as long as the fragment instance, so a recreated view reuses the cached
    	// list instead of requesting it again.
    	if(packages == null)
    	{
    		loadPackages(context);
    	}
    	else
    	{
    		bindList();
    	}
    	
    	return rootView;
	} 
 
   @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

   @Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
