package com.calnelor.education.shop.countdownview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * A countdown shown as HH:mm:ss, ticking once a second on the main looper; at zero it tells its
 * end listener.
 */
public class CountdownView extends AppCompatTextView {
    /**
     * start fixes an end time on the uptime clock. tick redraws the text from the time left and
     * posts itself again until nothing is left, then calls the end listener once. stop and
     * detaching from the window only remove the pending tick, and the end time is kept.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is used, so removeCallbacks can find the tick that is already
     * posted.
     */
    private final Runnable tick = this::tick;
    private long endAt;
    private CountdownEndListener endListener;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long millis) {
        // Removing the pending tick first keeps a restart from running two tick chains.
        handler.removeCallbacks(tick);
        // A negative duration becomes 0, so the view shows 00:00:00 and ends at once. uptimeMillis
        // does not advance during deep sleep.
        endAt = SystemClock.uptimeMillis() + Math.max(0, millis);
        tick();
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    public long getRemainTime() {
        return Math.max(0, endAt - SystemClock.uptimeMillis());
    }

    private void tick() {
        long left = getRemainTime();
        // Rounds up to whole seconds, so 1500 ms shows 00:00:02, 1 ms shows 00:00:01, and only 0
        // shows 00:00:00. Hours are not capped: 90000 s shows 25:00:00.
        long seconds = (left + 999) / 1000;
        setText(String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60));
        if (left <= 0) {
            if (endListener != null) endListener.onCountdownEnd(this);
        } else {
            // The delay never passes the end time. For example, with 2500 ms left the text shows
            // 3, then 2 at 1500 ms, then 1 at 500 ms, and the next tick, 500 ms later, shows 0 and
            // calls the listener.
            handler.postDelayed(tick, Math.min(1000, left));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view detached mid-count stops ticking and does not call the end listener; start must
        // be called again.
        handler.removeCallbacks(tick);
    }

    public void setOnCountdownEndListener(CountdownEndListener listener) {
        this.endListener = listener;
    }

    public interface CountdownEndListener {
        void onCountdownEnd(CountdownView cv);
    }
}
