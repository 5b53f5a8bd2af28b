/*
 * Binds the fragment's trackClosed field to the required track_off_tv view on bind, and sets it
 * back to null on unbind.
 */
package com.quamevia.alding2.view.gmap;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quamevia.alding2.R;

public class TrackTodayGMapFragment$$ViewBinder<T extends TrackTodayGMapFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field if track_off_tv is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.track_off_tv, "field 'trackClosed'");
    target.trackClosed = finder.castView(view, R.id.track_off_tv, "field 'trackClosed'");
  }

  @Override public void unbind(T target) {
    target.trackClosed = null;
  }
}
