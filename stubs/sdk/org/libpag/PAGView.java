// Stand-in for libpag's PAGView (native rendering, not served). It plays a composition for the
// composition's duration on the main looper: onAnimationStart, then onAnimationEnd after one run
// (repeat count 1, the default) or a new run each time (0 = forever); stop() ends it without
// onAnimationEnd. It draws the first image put into a slot, else the first text.
package org.libpag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PAGView extends View {

    public interface PAGViewListener {
        void onAnimationStart(PAGView view);

        void onAnimationEnd(PAGView view);

        void onAnimationCancel(PAGView view);

        void onAnimationRepeat(PAGView view);

        /**
         * This stub never calls it, since it renders no frames. libpag's PAGView calls it on each
         * frame.
         */
        void onAnimationUpdate(PAGView view);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PAGViewListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PAGComposition composition;
    private int repeatCount = 1;
    private int runsLeft;
    private boolean playing;
    private final Runnable runEnded = this::runEnded;

    public PAGView(Context context) {
        super(context);
    }

    public PAGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PAGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setComposition(PAGComposition composition) {
        this.composition = composition;
        invalidate();
    }

    public PAGComposition getComposition() {
        return composition;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void addListener(PAGViewListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(PAGViewListener listener) {
        listeners.remove(listener);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (composition == null || playing) return;
        playing = true;
        runsLeft = repeatCount;
        for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationStart(this);
        handler.postDelayed(runEnded, composition.durationMs);
    }

    /**
     * No progress is kept, so the next play() starts a whole new run with onAnimationStart.
     * libpag's pause holds the current frame and play resumes from there.
     */
    public void pause() {
        handler.removeCallbacks(runEnded);
        playing = false;
    }

    public void stop() {
        if (!playing) return;
        handler.removeCallbacks(runEnded);
        playing = false;
        for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationCancel(this);
    }

    private void runEnded() {
        if (repeatCount <= 0 || --runsLeft > 0) {
            for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationRepeat(this);
            handler.postDelayed(runEnded, composition.durationMs);
            return;
        }
        playing = false;
        for (PAGViewListener l : new ArrayList<>(listeners)) l.onAnimationEnd(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!(composition instanceof PAGFile)) return;
        PAGFile file = (PAGFile) composition;
        for (int i = 0; i < file.numImages(); i++) {
            PAGImage image = file.getImage(i);
            if (image != null) {
                canvas.drawBitmap(image.bitmap, null, new Rect(0, 0, getWidth(), getHeight()), paint);
                return;
            }
        }
        if (file.numTexts() > 0) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(getHeight() / 3f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(file.getTextData(0).text, getWidth() / 2f, getHeight() * 0.6f, paint);
        }
    }
}
