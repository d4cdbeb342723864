/*
 * Forces an EditText's content to lower case as the user types by replacing the whole text on
 * every change.
 */
package com.quatatec.enter.im;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class LowerCaseTextWatcher implements TextWatcher {
    private EditText editText;

    public LowerCaseTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Detach first, because setText fires onTextChanged again and would otherwise recurse
        // without end; the watcher is re-added afterward.
        editText.removeTextChangedListener(this);
        editText.setText(charSequence.toString().toLowerCase());
        // Places the cursor at the end after the text is replaced.
        editText.setSelection(charSequence.toString().length());
        editText.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
