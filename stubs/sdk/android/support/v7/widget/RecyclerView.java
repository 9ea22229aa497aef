// Stand-in for the Android Support Library name that the served SmartRefreshLayout 2.x AARs (built for Jetifier) link against: it maps onto AndroidX (instanceof targets, delegating helpers).
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public abstract class RecyclerView extends ViewGroup {
    public RecyclerView(Context context) {
        super(context);
    }

    public abstract boolean fling(int velocityX, int velocityY);
}
