/*
 * Wraps the platform paragraph alignment span so an alignment can be duplicated along with its
 * recorded start and end, and reports that alignment as its value.
 */
package app.editor.spans;

import android.text.Layout;
import android.text.style.AlignmentSpan;

public class AlignSpan extends AlignmentSpan.Standard implements CopyableSpan, BulletStyle {
	
	CopyableSpan.SpanState2 state = new CopyableSpan.SpanState2(this);
	
	public AlignSpan(Layout.Alignment align) {
		super(align);
	}
	
	@Override
	public CopyableSpan copy() {
		// The copy builds its own state object, and only start and end are carried over, so later
		// position changes on one span leave the other alone.
		final AlignSpan copy = new AlignSpan(getAlignment());
		
		copy.getState().start = state.start;
		copy.getState().end = state.end;
		
		return copy;
	}

	@Override
	public int getKind() {
		return 1;
	}

	@Override
	public SpanState2 getState() {
		return state;
	}

	@Override
	public Object getValue() {
		return getAlignment();
	}

	@Override
	public int getIndent() {
		return 0;
	}

	@Override
	public int getSize() {
		return 0;
	}

}
