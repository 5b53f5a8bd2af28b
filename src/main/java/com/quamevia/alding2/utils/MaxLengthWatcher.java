/*
 * Trims the text in afterTextChanged once it grows past maxLen and places the cursor at the cut.
 */
package com.quamevia.alding2.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

// Cuts the text of an EditText to at most maxLen characters.
public class MaxLengthWatcher implements TextWatcher {

    private final int maxLen;
    private final EditText editText;

    public MaxLengthWatcher(int maxLen, EditText editText) {
        this.maxLen = maxLen;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The delete fires this watcher again, but the length then equals maxLen, so the nested
        // call does nothing. Pasting 7 characters with maxLen 5 keeps the first 5 and puts the
        // cursor at 5.
        if (s.length() > maxLen) {
            s.delete(maxLen, s.length());
            editText.setSelection(maxLen);
        }
    }
}
