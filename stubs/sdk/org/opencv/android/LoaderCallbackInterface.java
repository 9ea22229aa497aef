// Stand-in for OpenCV's LoaderCallbackInterface: the status a loader reports.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
