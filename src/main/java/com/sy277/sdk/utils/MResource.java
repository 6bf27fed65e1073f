package com.sy277.sdk.utils;

import android.content.Context;

public class MResource {
    /**
     * @param type "layout", "id", "drawable", ...
     * @return the app's resource id of that type and name, 0 if there is none
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
