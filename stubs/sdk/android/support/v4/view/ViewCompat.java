// Stand-in for the Android Support Library name that the served SmartRefreshLayout 2.x AARs (built for Jetifier) link against: it maps onto AndroidX (instanceof targets, delegating helpers).
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static boolean isNestedScrollingEnabled(View view) {
        return androidx.core.view.ViewCompat.isNestedScrollingEnabled(view);
    }
}
