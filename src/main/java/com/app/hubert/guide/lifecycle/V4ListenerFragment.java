package com.app.hubert.guide.lifecycle;

import androidx.fragment.app.Fragment;

public class V4ListenerFragment extends Fragment {
    a b;

    /**
     * Must be set before any lifecycle callback runs, because every callback below calls it
     * without a null check.
     */
    public void a(a b) {
        this.b = b;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        e.c.a.a.e.a.a("onDestroy: ");
        b.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        b.a();
    }

    @Override
    public void onStart() {
        super.onStart();
        e.c.a.a.e.a.a("onStart: ");
        b.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        b.onStop();
    }
}
