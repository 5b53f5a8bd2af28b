/*
 * Generated-style binder that looks up four required views by resource id in the source and casts
 * them into the activity's package-private fields during bind; unbind sets those same fields back
 * to null so the activity no longer holds them. The field names in the messages are what a lookup
 * failure reports.
 */
package com.quamevia.alding2.view.activity;

import butterknife.ButterKnife;

import com.quamevia.alding2.R;

public class TimeQuantumActivity$$ViewBinder<T extends TimeQuantumActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// Each lookup passes its id twice, once to find the required view and once to cast it, so
		// an id change must be made in both places and in the matching Bind annotation.
		target.listView = finder.castView(finder.findRequiredView(source, R.id.time_quantum_list, "field 'listView'"), R.id.time_quantum_list, "field 'listView'");
		target.mWeekModify = finder.castView(finder.findRequiredView(source, R.id.IV_time_quantum_week, "field 'mWeekModify'"), R.id.IV_time_quantum_week, "field 'mWeekModify'");
		target.mWeektext = finder.castView(finder.findRequiredView(source, R.id.TV_time_quantum_week_text, "field 'mWeektext'"), R.id.TV_time_quantum_week_text, "field 'mWeektext'");
		target.mTimeQuantumAdd = finder.castView(finder.findRequiredView(source, R.id.set_time_quantum_time_add, "field 'mTimeQuantumAdd'"), R.id.set_time_quantum_time_add, "field 'mTimeQuantumAdd'");
	}

	@Override
	public void unbind(T target) {
		target.listView = null;
		target.mWeekModify = null;
		target.mWeektext = null;
		target.mTimeQuantumAdd = null;
	}

}
