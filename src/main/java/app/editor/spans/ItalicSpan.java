/*
 * Italic style span that can be duplicated with its recorded start and end; the no-argument
 * constructor fixes the style, and the reported value, to italic.
 */
package app.editor.spans;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class ItalicSpan extends StyleSpan implements CopyableSpan {
	
	CopyableSpan.SpanState2 state = new CopyableSpan.SpanState2(this);
	
	public ItalicSpan() {
		super(Typeface.ITALIC);
	}
	
	@Override
	public CopyableSpan copy() {
		// The new span's state comes from its own initializer, so only start and end are copied.
		final ItalicSpan copy = new ItalicSpan();
		
		copy.getState().start = state.start;
		copy.getState().end = state.end;
		
		return copy;
	}

	@Override
	public int getKind() {
		return 5;
	}

	@Override
	public SpanState2 getState() {
		return state;
	}

	@Override
	public Object getValue() {
		return Typeface.ITALIC;
	}

}
