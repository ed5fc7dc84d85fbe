package paint.brush;

/**
 * Told by BrushMDView when a stroke begins and after a finished stroke (or undo/redo) has changed
 * the drawing.
 */
public interface BrushChangeCallback {
    /** A new stroke has started on the canvas. */
    void onBrushStarted();

    /** The drawing changed; listeners refresh undo/redo state. */
    void onBrushChanged();
}
