// Stand-in for the dobest analytics SDK's callback (see BaseSdk).
package com.dobest.analyticssdk;

public interface ObtainDeviceidCallback {
    void onReceived(String deviceId);
}
