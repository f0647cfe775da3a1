/*
 * TextView subclass with only the layout-inflation constructor; SubtitleRenderer sets its text and
 * visibility.
 */
package com.Obletra.flixtercaptions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One caption line; the layout holds one view per line.
 */
public class CaptionView extends TextView {
    public CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
