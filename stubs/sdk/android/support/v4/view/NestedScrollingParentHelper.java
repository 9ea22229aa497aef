// Stand-in for the Android Support Library name that the served SmartRefreshLayout 2.x AARs (built for Jetifier) link against: it maps onto AndroidX (instanceof targets, delegating helpers).
package android.support.v4.view;

import android.view.ViewGroup;

public class NestedScrollingParentHelper extends androidx.core.view.NestedScrollingParentHelper {
    public NestedScrollingParentHelper(ViewGroup viewGroup) {
        super(viewGroup);
    }
}
