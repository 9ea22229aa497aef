package com.calnelor.baselib.activity;

/**
 * Base of the screens that hold no fragments; it shares everything with BaseFragmentActivity
 * (orientation, ActivityStack, EventBus, loading dialog, the ApiView routing).
 */
public abstract class BaseActivity extends BaseFragmentActivity {
}
