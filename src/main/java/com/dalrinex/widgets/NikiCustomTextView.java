/*
 * Behaves exactly as a TextView. The one-argument constructor serves creation in code; inflation
 * from XML needs the AttributeSet form.
 */
package com.dalrinex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that the layouts use.
 */
public class NikiCustomTextView extends TextView {

    public NikiCustomTextView(Context context) {
        super(context);
    }

    public NikiCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
