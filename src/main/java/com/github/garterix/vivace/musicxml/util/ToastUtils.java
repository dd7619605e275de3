/*
 * Shows a fixed short-duration Toast saying a feature is not supported yet.
 */
package com.github.garterix.vivace.musicxml.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showNotSupportedToast(Context context) {
        Toast.makeText(context, "暂未支持，敬请期待", Toast.LENGTH_SHORT).show();
    }

}
