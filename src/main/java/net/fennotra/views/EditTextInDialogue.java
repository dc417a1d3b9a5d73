/*
 * Adds no behaviour to EditText; it only passes the layout context and attributes to the
 * superclass.
 */
package net.fennotra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 编辑页面使用的输入框
 */
public class EditTextInDialogue extends EditText {

    public EditTextInDialogue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
