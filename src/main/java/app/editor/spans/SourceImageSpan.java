/*
 * Image span built from a drawable that also keeps the given source path, which ImageSpan's
 * getSource returns.
 */
package app.editor.spans;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class SourceImageSpan extends ImageSpan {

	public SourceImageSpan(Drawable drawable, String sourcePath) {
		super(drawable, sourcePath);
	}
}
