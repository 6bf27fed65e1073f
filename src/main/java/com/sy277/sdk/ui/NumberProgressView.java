/*
 * A TextView that shows a whole number followed by a percent sign each time setProgress is called;
 * the value is not clamped, so 150 shows as 150%.
 */
package com.sy277.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the download progress as "n%".
 */
public class NumberProgressView extends TextView {

    public NumberProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int percent) {
        setText(percent + "%");
    }
}
