// Stand-in for ExoPlayer 2.12's com.google.android.exoplayer2.ui.DefaultTimeBar (ExoPlayer is not
// served by any reachable registry): a progress bar view whose buffered colour can be set.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DefaultTimeBar extends View {
    private int bufferedColor;

    public DefaultTimeBar(Context context) {
        super(context);
    }

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBufferedColor(int bufferedColor) {
        this.bufferedColor = bufferedColor;
        invalidate();
    }
}
