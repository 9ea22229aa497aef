package com.calnelor.education.osmo.view;

import org.libpag.PAGView;

/**
 * Plays the view's prepared audio with its animation and stops it at the end; a run's listener
 * removes itself when the run ends, so listeners added per run do not pile up.
 */
public class SimplePagViewListener implements PAGView.PAGViewListener {

    private final OsmoPagView pagView;

    public SimplePagViewListener(OsmoPagView pagView) {
        this.pagView = pagView;
    }

    @Override
    public void onAnimationStart(PAGView view) {
        pagView.playAudio();
    }

    @Override
    public void onAnimationEnd(PAGView view) {
        pagView.pause();
        view.removeListener(this);
    }

    @Override
    public void onAnimationCancel(PAGView view) {
        pagView.pause();
    }

    @Override
    public void onAnimationRepeat(PAGView view) {
    }

    @Override
    public void onAnimationUpdate(PAGView view) {
    }
}
