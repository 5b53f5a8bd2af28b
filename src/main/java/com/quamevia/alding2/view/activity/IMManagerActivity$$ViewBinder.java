/*
 * Binds IMManagerActivity.trackGridView to the view with id R.id.track_menu_grid through the
 * ButterKnife finder, and sets the field back to null on unbind.
 */
package com.quamevia.alding2.view.activity;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.quamevia.alding2.R;

public class IMManagerActivity$$ViewBinder<T extends IMManagerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description if the layout has no view with this
    // id.
    view = finder.findRequiredView(source, R.id.track_menu_grid, "field 'trackGridView'");
    target.trackGridView = finder.castView(view, R.id.track_menu_grid, "field 'trackGridView'");
  }

  @Override public void unbind(T target) {
    target.trackGridView = null;
  }
}
