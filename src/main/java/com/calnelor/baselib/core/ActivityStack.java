/*
 * Keeps a process-wide list of live activities behind a lazily created singleton, with the most
 * recently pushed activity at the head. Callers push an activity when it starts and remove it when
 * it ends. currentActivity reads the head, and finishAll empties the list while finishing each
 * entry.
 */
package com.calnelor.baselib.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 堆栈式管理Activity
 */
public class ActivityStack {
    private static ActivityStack instance = null;
    private LinkedList<Activity> activities = new LinkedList<>();

    private ActivityStack() {

    }

    public static ActivityStack getInstance() {
        synchronized (ActivityStack.class) {
            if (instance == null) {
                instance = new ActivityStack();
            }
        }
        return instance;
    }

    /**
     * Each entry is removed through the iterator before it is finished, which allows changing the
     * list mid-loop without a ConcurrentModificationException. The list ends empty.
     */
    public void finishAll() {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            iterator.remove();
            activity.finish();
        }
    }

    /**
     * 将activity从集合中移除
     */
    public void removeActivity(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    @SuppressLint("NewApi")
    public void pushActivity(Activity activity) {
        // Both branches insert at the head, because push is addFirst, so peek in currentActivity
        // returns the latest pushed activity.
        if (Build.VERSION.SDK_INT > 8) {
            activities.push(activity);
        } else {
            activities.addFirst(activity);
        }
    }

    public void finishAllActivities() {
        instance.finishAll();
    }

    public Activity currentActivity() {
        if (activities != null && activities.size() > 0) {
            return activities.peek();
        }
        return null;
    }

    public void removeFromStack(Activity activity) {
        instance.removeActivity(activity);
    }

    public void addToStack(Activity activity) {
        instance.pushActivity(activity);
    }
}
