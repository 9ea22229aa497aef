/*
 * Gives every PAGViewListener callback an empty body so subclasses override only the ones they
 * need, and keeps the OsmoPagView it was added to so it can detach itself.
 */
package com.calnelor.education.osmo.view;

import org.libpag.PAGView;

/**
 * A PAGViewListener with empty callbacks to override. The listener of one run removes itself from
 * its view when the run ends, so the listeners added for each run do not pile up.
 */
public class SimplePagViewListener implements PAGView.PAGViewListener {

    private final OsmoPagView pagView;

    public SimplePagViewListener(OsmoPagView pagView) {
        this.pagView = pagView;
    }

    @Override
    public void onAnimationStart(PAGView view) {
    }

    @Override
    public void onAnimationEnd(PAGView view) {
        // A subclass that overrides onAnimationEnd must call super, or the listener stays
        // registered on the view after its run.
        pagView.removeListener(this);
    }

    @Override
    public void onAnimationCancel(PAGView view) {
    }

    @Override
    public void onAnimationRepeat(PAGView view) {
    }

    @Override
    public void onAnimationUpdate(PAGView view) {
    }
}
