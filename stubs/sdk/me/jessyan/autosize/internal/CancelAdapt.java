// Stand-in for AndroidAutoSize's CancelAdapt (not served): the marker an activity implements to opt out of
// AutoSize's density scaling. This build has no AutoSize, so the marker changes nothing.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
