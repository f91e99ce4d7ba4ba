/*
 * Looks up resource ids by name in the app's own package; for example, name iv_close with type id
 * gives R.id.iv_close.
 */
package com.talnenix.crosspromotelib.util;

import android.content.Context;

public class ResourceUtils {

    /**
     * 根据资源名和类型(layout, id, drawable...)获取资源id, 没有时为0
     */
    public static int getRes(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
