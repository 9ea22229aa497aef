// Stand-in for AndroidAutoSize's CancelAdapt, which no registry serves: the marker an activity
// implements to keep its own sizes. This build does no screen adaptation, so it marks only.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
