// Stand-in for the Android Support Library name that the served SmartRefreshLayout 2.x AARs (built for Jetifier) link against: it maps onto AndroidX (instanceof targets, delegating helpers).
package android.support.v4.app;

import java.util.List;

public abstract class FragmentManager {
    /**
     * Returns List<Object>, not List<Fragment>.
     */
    public abstract List<Object> getFragments();
}
