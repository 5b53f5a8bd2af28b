/*
 * Connects ResetActivity to its layout: bind looks up the confirm button and the password field by
 * id and casts them into comfirm and pwdFet, and unbind clears both to null.
 */
package com.quamevia.alding2.view.activity;

import butterknife.ButterKnife;

import com.cengalabs.flatui.views.FlatButton;
import com.cengalabs.flatui.views.FlatEditText;
import com.quamevia.alding2.R;

/**
 * ResetActivity$$ViewBinder for the ResetActivity
 * 
 * ResetActivity$$ViewBinder类是用来给ResetActivity对象绑定相关组件
 */
public class ResetActivity$$ViewBinder<T extends ResetActivity> implements
		ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		// Each id is required; a missing view stops bind with an error that quotes the field
		// description.
		target.comfirm = finder.castView(
				finder.findRequiredView(source, R.id.reset_chekc_fbt,
						"field 'comfirm'"), R.id.reset_chekc_fbt, "field 'comfirm'");

		target.pwdFet = finder.castView(
				finder.findRequiredView(source, R.id.reset_check_fet,
						"field 'pwdFet'"), R.id.reset_check_fet, "field 'pwdFet'");
	}

	@Override
	public void unbind(T target) {
		target.comfirm = null;
		target.pwdFet = null;
	}
}
