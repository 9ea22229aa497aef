package com.app.hubert.guide.lifecycle;

import androidx.fragment.app.Fragment;

public class V4ListenerFragment extends Fragment {
    a b;

    /**
     * A fragment that the system re-creates (rotation, process restore) is not given it again, so
     * the callbacks below skip it while it is null.
     */
    public void a(a b) {
        this.b = b;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        e.c.a.a.e.a.a("onDestroy: ");
        if (b != null) {
            b.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (b != null) {
            b.a();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        e.c.a.a.e.a.a("onStart: ");
        if (b != null) {
            b.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (b != null) {
            b.onStop();
        }
    }
}
