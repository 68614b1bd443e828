/*
 * Looks up strings through a Resources object that initialize captures from a Context; initialize
 * must run before any getString call.
 */
package app.resources.text;

import android.content.Context;
import android.content.res.Resources;

public class ResourceStrings {

    private static Resources resources;

    public static String getString(int resId) {
        // Before initialize, resources is null and this line throws NullPointerException.
        String value = resources.getString(resId);
        // A null result is mapped to the empty string, so callers never get null.
        return value == null ? "" : value;
    }

    public static void initialize(Context context) {
        resources = context.getResources();
    }
}
