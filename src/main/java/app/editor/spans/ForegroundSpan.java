/*
 * Text color span that can be duplicated with its start and end, exposes its color both as the
 * span value and through ColorProvider, and recolors text only when the paint already has a
 * non-zero color.
 */
package app.editor.spans;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import colors.ColorProvider;

public class ForegroundSpan extends ForegroundColorSpan implements ColorProvider, CopyableSpan {
	
	CopyableSpan.SpanState2 state = new CopyableSpan.SpanState2(this);

    public ForegroundSpan(int color) {
        super(color);
    }
    
    @Override
	public CopyableSpan copy() {
		// The copy's state is fresh; only the color and the start and end positions pass across.
		final ForegroundSpan copy = new ForegroundSpan(getForegroundColor());
		
		copy.getState().start = state.start;
		copy.getState().end = state.end;
		
		return copy;
	}

	@Override
	public int getKind() {
		return 4;
	}

	@Override
	public SpanState2 getState() {
		return state;
	}

	@Override
	public Object getValue() {
		return getForegroundColor();
	}

	@Override
	public int getColorInt() {
		return getForegroundColor();
	}
	
	@Override
	public void updateDrawState(TextPaint tp) {
	    // leave fully transparent paint untouched
	    if (tp.getColor() != 0) {
	        // Paint whose color is 0 keeps it, so unlike the platform ForegroundColorSpan this
	        // span never recolors such text.
	        tp.setColor(getForegroundColor());
	    }
	}
}
