/*
 * A compound view that inflates an image and a text label into itself and exposes setters for the
 * image, the label text, size, background, gravity and visibility. A tap on the image is passed to
 * whichever listener setOnClickListener stored last, with the image's grandparent view as the
 * argument, so a tap on the image reaches the same handler as a tap on the button itself. Only the
 * constructor that takes an AttributeSet inflates the layout and finds imageView and textView, and
 * every setter relies on those fields.
 */
package com.evbevex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbevex.user.R;

public class NotifyButton extends RelativeLayout {
    private ImageView imageView;
    private TextView textView;
    /**
     * setOnClickListener replaces this. Until then it calls performClick on the view it receives,
     * provided that view has a parent.
     */
    private OnClickListener myClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            View parent = (View) v.getParent();

            if (parent != null) {
                v.performClick();
            }
        }
    };

    public NotifyButton(Context context) {
        super(context);
    }

    public NotifyButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as root the children attach directly to it and inflate returns this view,
        // so the lookup on textView below finds the same tree.
        View contentView = layoutInflater.inflate(R.layout.widget_notify_btn, this);

        imageView = (ImageView) contentView.findViewById(R.id.widget_notify_btn_bg);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The image's grandparent is what the listener receives, so the nesting in
                // widget_notify_btn decides which view is passed.
                View parent = (View) v.getParent().getParent();

                if (parent != null) {
                    myClickListener.onClick(parent);
                }
            }
        });

        textView = (TextView) findViewById(R.id.widget_notify_btn_text);
    }

    /**
     * The listener is kept both on this view and in myClickListener, so taps on the image and taps
     * elsewhere on the button reach one handler.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        myClickListener = l;
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the label keeps its space and the layout does not
     * shift.
     */
    public void setTextViewVisible(boolean visible) {
        if (visible) {
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(INVISIBLE);
        }
    }

    public void setTextViewText(String text) {
        textView.setText(text);
    }

    public void setTextViewTextSize(float size) {
        textView.setTextSize(size);
    }

    /**
     * Both values are raw pixels, not density-independent units.
     */
    public void setTextViewSize(int pixelsWidth, int pixelsHeight) {
        textView.setWidth(pixelsWidth);
        textView.setHeight(pixelsHeight);
    }

    public void setTextViewBackgroundResource(int resid) {
        textView.setBackgroundResource(resid);
    }

    public void setTextGravity(int gravity) {
        textView.setGravity(gravity);
    }

}
