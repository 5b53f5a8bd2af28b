/*
 * Fragment base that keeps the activity it was attached to as context; context stays null until
 * onAttach runs.
 */
package com.quamevia.alding2.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

// Base of the map fragments: keeps the hosting activity as context.
public class BaseFragment extends Fragment {

    protected Context context;

    public BaseFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }
}
