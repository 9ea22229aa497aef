/*
 * Subclasses the push SDK's PushService without adding any behaviour.
 */
package com.calnelor.education.service;

import com.igexin.sdk.PushService;

public class MyPushService extends PushService {
}
