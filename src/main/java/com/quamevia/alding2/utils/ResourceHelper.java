/*
 * A lazily created singleton holding the application context resolves names through
 * Resources.getIdentifier; each getter differs only in its type string.
 */
package com.quamevia.alding2.utils;

import android.content.Context;

// Looks up resource ids by name in the app's package.
public class ResourceHelper {

    private static ResourceHelper instance;
    private final Context context;

    private ResourceHelper(Context context) {
        // Holding the application context avoids keeping an activity alive; the first caller fixes
        // the context, and later contexts are ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized ResourceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceHelper(context);
        }
        return instance;
    }

    private int getIdentifier(String name, String type) {
        // Returns 0 when no resource of that name and type exists, so callers must check the
        // result before using it.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public int getAttrId(String name) {
        return getIdentifier(name, "attr");
    }

    public int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    public int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }
}
