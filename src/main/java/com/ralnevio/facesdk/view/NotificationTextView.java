package com.ralnevio.facesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/** A help line that shows itself when a hint arrives and can blink to draw the eye to a new hint. */
public final class NotificationTextView extends TextView {
    private boolean blinking;

    public NotificationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the hint; null clears the text and keeps the view's visibility. */
    public void setHintText(String text) {
        setText(text);
        if (text != null) {
            setVisibility(View.VISIBLE);
            if (this.blinking) {
                Animation blink = new AlphaAnimation(1f, 0.2f);
                blink.setDuration(400L);
                blink.setRepeatMode(Animation.REVERSE);
                blink.setRepeatCount(3);
                startAnimation(blink);
            }
        }
    }

    public void setShowBlinkingAnimation(boolean show) {
        this.blinking = show;
        if (!show) {
            clearAnimation();
        }
    }
}
