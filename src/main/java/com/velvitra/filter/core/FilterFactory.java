/*
 * Finds a filter's shader by its resource name at run time rather than through R.
 */
package com.velvitra.filter.core;

import android.content.Context;

/**
 * Makes the filter that a name from the filter_name array stands for: the shader part
 * res/raw/filter_&lt;name&gt;.glsl.
 */
public class FilterFactory {
    public static FaceFilter createFilter(Context context, String name) {
        int shader = context.getResources().getIdentifier("filter_" + name, "raw", context.getPackageName());
        // getIdentifier returns 0 when no raw resource has that name; for example, the name "x"
        // fails when there is no res/raw/filter_x.
        if (shader == 0) {
            throw new IllegalArgumentException("No filter " + name);
        }
        return new FaceFilter(shader);
    }
}
