package app.coroutine;

import kotlinx.coroutines.internal.Symbol;

/**
 * Three fixed Symbol instances, one per label, each created once when the class loads.
 */
public final class Markers {
    public static final Symbol nullMarker = new Symbol("NULL");
    public static final Symbol uninitializedMarker = new Symbol("UNINITIALIZED");
    public static final Symbol doneMarker = new Symbol("DONE");
}
