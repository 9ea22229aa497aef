/*
 * Wraps ViewPager touch interception so that an IllegalArgumentException or
 * ArrayIndexOutOfBoundsException thrown while intercepting is swallowed. The pager then declines
 * to intercept, and the event passes on to its child views.
 */
package com.calnelor.showpicture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager {  

    public HackyViewPager(Context context, AttributeSet attrs) {  
        super(context, attrs);
    }  
  
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
        try { 
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ignored) {
  
        } catch (ArrayIndexOutOfBoundsException ignored) { 
  
        }
        return false;  
    }  
}
