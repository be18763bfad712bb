/* Stand-in for the AutoFitEditText library, which no registry serves: an editable text field. */
package com.autofit.et.lib;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Edits like an EditText, but its text reads as a CharSequence, so callers can also assign a
 * String to it.
 */
public class AutoFitEditText extends TextView {
    public AutoFitEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
    }

    @Override
    protected boolean getDefaultEditable() {
        return true;
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return ArrowKeyMovementMethod.getInstance();
    }

    public void setSelection(int index) {
        Selection.setSelection((Spannable) getText(), index);
    }
}
