/*
 * A Dialog whose window is transparent and is sized and placed by the caller, so only the passed
 * view shows.
 */
package com.sy277.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * A title-less dialog showing view at the given size and gravity.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, View view, int width, int height, int gravity) {
        super(context);
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(width, height);
        window.setGravity(gravity);
    }
}
