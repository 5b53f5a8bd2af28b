/*
 * isChecked gives the row's new check state along with its guardian.
 */
package com.quamevia.alding2.utils;

import com.quamevia.alding2.dao.Guardian;

// Told when a guardian row is picked in GuardianListAdapter.
public interface OnSelectListener {
    void OnSelected(boolean isChecked, Guardian guardian);
}
