package com.calnelor.baselib.span;

import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A single instance serves every TextView, so pressedSpan and guardActive describe at most one
 * press at a time.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    private static LinkTouchMovementMethod instance;
    private ClickableLinkSpan pressedSpan;
    /** The long-press check of the latest press; a newer press makes older checks do nothing. */
    private Runnable longPress;

    public static boolean guardActive = false;

    public static LinkTouchMovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkTouchMovementMethod();
        }

        return instance;
    }

    /**
     * Converts the touch point into layout coordinates by removing padding and adding scroll.
     */
    private ClickableLinkSpan findSpanAt(TextView widget, Spannable spannable, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);

        try {
            int off = layout.getOffsetForHorizontal(line, x);

            // Offsets at the line end and one before it are rejected, so a tap right of the text
            // does not snap to a link. This also ignores the last character of every line.
            if (off == layout.getLineEnd(line) || off == layout.getLineEnd(line) - 1) {
                return null;
            }

            // Returns the first span covering the offset. LinkBuilder keeps its StyledLinkSpans
            // from overlapping.
            ClickableLinkSpan[] spans = spannable.getSpans(off, off, ClickableLinkSpan.class);

            if (spans != null && spans.length > 0) {
                return spans[0];
            }
        } catch (IndexOutOfBoundsException ignored) {
        }

        return null;
    }

    @Override
    public boolean onTouchEvent(final TextView widget, final Spannable spannable, MotionEvent event) {
        final ClickableLinkSpan span;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // If the ActionDown event was on a link, attach the pressed state to this span.
            span = findSpanAt(widget, spannable, event);
            pressedSpan = span;
            if (pressedSpan != null) {
                pressedSpan.pressed = true;
                // guardActive marks a press in progress. The delayed runnable treats the press as
                // a long press only if the guard is still set, pressedSpan is non-null and no newer
                // press has begun after 500 ms.
                guardActive = true;

                // If users press on the link, trigger the haptic response and call the long click
                // listener once a total of 500 ms passed
                new Handler().postDelayed(longPress = new Runnable() {
                    @Override
                    public void run() {
                        if (guardActive && pressedSpan != null && longPress == this) {
                            if (widget.isHapticFeedbackEnabled()) {
                                widget.setHapticFeedbackEnabled(true);
                            }
                            widget.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            // Fires the long-click listener. Clearing pressedSpan makes the later
                            // ACTION_UP skip onClick, so a long press never also clicks.
                            pressedSpan.onLongClick(widget);
                            pressedSpan.pressed = false;
                            pressedSpan = null;
                            Selection.removeSelection(spannable);
                        }
                    }
                }, 500);

                // Tell Android the text widget got touched so it can cancel other event handling.
                Selection.setSelection(spannable, spannable.getSpanStart(pressedSpan), spannable.getSpanEnd(pressedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // If the ActionMove event moved outside of the pressedSpan, clear pressedSpan.
            span = findSpanAt(widget, spannable, event);
            // Moving off the span cancels both the click and the pending long press.
            if (pressedSpan != null && pressedSpan != span) {
                pressedSpan.pressed = false;
                pressedSpan = null;
                guardActive = false;
                Selection.removeSelection(spannable);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // If the ActionUp event was on the pressedSpan, call its click listener.
            if (pressedSpan != null) {
                // Release within 500 ms clicks. The pending runnable then finds pressedSpan null,
                // or a newer press begun, and does nothing.
                pressedSpan.onClick(widget);
                pressedSpan.pressed = false;
                pressedSpan = null;
                Selection.removeSelection(spannable);
            }
        } else {
            // If another event occurred...
            if (pressedSpan != null) {
                pressedSpan.pressed = false;
                guardActive = false;
                super.onTouchEvent(widget, spannable, event);
            }
            pressedSpan = null;
            Selection.removeSelection(spannable);
        }

        // Always consumes the event.
        return true;
    }
}
