/*
 * Background color span that can be duplicated with its recorded start and end, and reports its
 * color as the span value; as a BulletStyle it gives a null alignment and a size of zero.
 */
package app.editor.spans;

import android.text.Layout;
import android.text.style.BackgroundColorSpan;

public class BackgroundSpan extends BackgroundColorSpan implements CopyableSpan, BulletStyle {
	
	CopyableSpan.SpanState2 state = new CopyableSpan.SpanState2(this);
	
	public BackgroundSpan(int color) {
		super(color);
	}
	
	@Override
	public CopyableSpan copy() {
		// Only the color and the start and end are carried over; the copy's state is created by
		// its own field initializer, so it refers to the copy and not to this span.
		final BackgroundSpan copy = new BackgroundSpan(getBackgroundColor());
		
		copy.getState().start = state.start;
		copy.getState().end = state.end;
		
		return copy;
	}

	@Override
	public int getKind() {
		return 6;
	}

	@Override
	public SpanState2 getState() {
		return state;
	}

	@Override
	public Object getValue() {
		return getBackgroundColor();
	}

	@Override
	public int getIndent() {
		return getBackgroundColor();
	}

	@Override
	public Layout.Alignment getAlignment() {
		return null;
	}

	@Override
	public int getSize() {
		return 0;
	}

}
