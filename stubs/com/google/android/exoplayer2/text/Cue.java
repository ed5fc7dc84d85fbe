// Stand-in for ExoPlayer 2.12's com.google.android.exoplayer2.text.Cue (ExoPlayer is not served by
// any reachable registry): one piece of subtitle text and its vertical line position.
package com.google.android.exoplayer2.text;

public final class Cue {
    /** An unset position or size. */
    public static final float DIMEN_UNSET = -Float.MAX_VALUE;
    public static final int TYPE_UNSET = Integer.MIN_VALUE;
    public static final int LINE_TYPE_FRACTION = 0;
    public static final int LINE_TYPE_NUMBER = 1;

    public final CharSequence text;
    /** The line position; DIMEN_UNSET lets the renderer place the cue. */
    public final float line;
    public final int lineType;

    private Cue(CharSequence text, float line, int lineType) {
        this.text = text;
        this.line = line;
        this.lineType = lineType;
    }

    public Builder toBuilder() {
        return new Builder().setText(text).setLine(line, lineType);
    }

    public static final class Builder {
        private CharSequence text;
        private float line = DIMEN_UNSET;
        private int lineType = TYPE_UNSET;

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setLine(float line, int lineType) {
            this.line = line;
            this.lineType = lineType;
            return this;
        }

        public Cue build() {
            return new Cue(text, line, lineType);
        }
    }
}
