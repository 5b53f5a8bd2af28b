/*
 * Shows product details as stacked fragments: an attributes fragment, a pay-package fragment only
 * for a pupil that is not both valid and authorized, and a recommendations fragment. All three are
 * added only on the first build, each under a tag.
 */
package com.quamevia.alding2.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.dao.PupilInfo;
import com.quamevia.alding2.dao.impl.PupilInfoDaoImpl;

public class MyGalbsActivity extends BaseSwipeBackActivity
{
	private Context context;
	private FragmentManager fragmentManager = null;
	private ProductAttributeFragment attributeFragment = null;
	private PayPackageFragment payFragment = null;
	private RecommendFragment recommendFragment = null;
	private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
	
	private void initContext()
	{
		context = this;
	}
	
	private void initFragments()
	{
		// Three separate transactions: attributes, then the optional pay fragment, then
		// recommendations. Only on the first build; a recreated activity gets them back from the
		// fragment manager.
		fragmentManager = getSupportFragmentManager();
		attributeFragment = new ProductAttributeFragment();
		FragmentTransaction attributeTransaction = fragmentManager.beginTransaction();
		attributeTransaction.add(R.id.product_attribute_fragment, attributeFragment, "product_attribute");
		attributeTransaction.commit();
		PupilInfo mPupilInfo = pupilDao.getCurrPupil();
		// The pay fragment is added unless getBIsValidity() and getAuthorization() both return 1.
		// For example, validity 1 with authorization 0 adds it. getCurrPupil() has to return a
		// pupil here, since its result is used without a null check.
		if(!((mPupilInfo.getBIsValidity()==1) && (mPupilInfo.getAuthorization()==1)))
			{payFragment = new PayPackageFragment();
			FragmentTransaction payTransaction = fragmentManager.beginTransaction();
			payTransaction.add(R.id.product_pay_fragment, payFragment, "product_pay");
			payTransaction.commit();
		}
		recommendFragment = (RecommendFragment) RecommendFragment.newInstance(2);
		FragmentTransaction recommendTransaction = fragmentManager.beginTransaction();
		recommendTransaction.add(R.id.product_recommend_fragment, recommendFragment, "product_suoluo");
		recommendTransaction.commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_galbs);
		initContext();
		// Skipped when the activity is recreated, because the fragment manager then restores the
		// fragments itself; adding them again would duplicate them.
		if (savedInstanceState == null) {
			initFragments();
		}
		
		
	}
}
