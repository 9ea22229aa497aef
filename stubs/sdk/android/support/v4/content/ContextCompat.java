// Stand-in for the Android Support Library name that the served SmartRefreshLayout 2.x AARs (built for Jetifier) link against: it maps onto AndroidX (instanceof targets, delegating helpers).
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
