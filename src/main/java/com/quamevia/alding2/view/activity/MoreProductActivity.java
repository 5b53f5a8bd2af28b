package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;

public class MoreProductActivity extends BaseSwipeBackActivity
{
	private Context context;
	private FragmentManager fragmentManager = null;
	private RecommendFragment recommendFragment = null;

	private void initContext()
	{
		context = this;
	}
	
	private void initRecommendFragment()
	{
		fragmentManager = getSupportFragmentManager();
		// Uses argument 1 with the tag "product_suoluo"; MyGalbsActivity uses the same container
		// id and tag but passes 2.
		recommendFragment = (RecommendFragment) RecommendFragment.newInstance(1);
		FragmentTransaction recommendTransaction = fragmentManager.beginTransaction();
		// Committed straight from onCreate, so the fragment is added to
		// R.id.product_recommend_fragment when the activity is first built; a recreated activity
		// gets it back from the fragment manager.
		recommendTransaction.add(R.id.product_recommend_fragment, recommendFragment, "product_suoluo");
		recommendTransaction.commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_product);
		initContext();
		if (savedInstanceState == null) {
			initRecommendFragment();
		}
	}
}
