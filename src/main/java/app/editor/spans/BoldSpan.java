/*
 * Bold style span that can be duplicated with its recorded start and end; the constructor takes no
 * argument, so the style, and the value it reports, is always bold.
 */
package app.editor.spans;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class BoldSpan extends StyleSpan implements CopyableSpan {
	
	CopyableSpan.SpanState2 state = new CopyableSpan.SpanState2(this);
	
	public BoldSpan() {
		super(Typeface.BOLD);
	}
	
	@Override
	public CopyableSpan copy() {
		// The new instance gets its own state, so only the two positions need copying.
		final BoldSpan copy = new BoldSpan();
		
		copy.getState().start = state.start;
		copy.getState().end = state.end;
		
		return copy;
	}

	@Override
	public int getKind() {
		return 0;
	}

	@Override
	public SpanState2 getState() {
		return state;
	}

	@Override
	public Object getValue() {
		return Typeface.BOLD;
	}

}
