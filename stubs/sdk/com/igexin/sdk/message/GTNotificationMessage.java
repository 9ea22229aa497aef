// Stand-in for GeTui's own notification message (see com.igexin.sdk.PushManager); the stand-in
// sends none: messages come as transparent ones (GTTransmitMessage).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
