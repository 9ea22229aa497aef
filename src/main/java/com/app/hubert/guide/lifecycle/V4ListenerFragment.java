package com.app.hubert.guide.lifecycle;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.util.LogUtil;

public class V4ListenerFragment extends Fragment {
    FragmentLifecycle fragmentLifecycle;

    /**
     * A fragment that the system re-creates (rotation, process restore) is not given it again, so
     * the callbacks below skip it while it is null.
     */
    public void setFragmentLifecycle(FragmentLifecycle lifecycle) {
        this.fragmentLifecycle = lifecycle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("onDestroy: ");
        if (fragmentLifecycle != null) {
            fragmentLifecycle.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (fragmentLifecycle != null) {
            fragmentLifecycle.onDestroyView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d("onStart: ");
        if (fragmentLifecycle != null) {
            fragmentLifecycle.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (fragmentLifecycle != null) {
            fragmentLifecycle.onStop();
        }
    }
}
