package app.coroutine;

import uc.h0_2;

/**
 * Three fixed h0_2 instances, one per label, each created once when the class loads.
 */
public final class Markers {
    public static final h0_2 nullMarker = new h0_2("NULL");
    public static final h0_2 uninitializedMarker = new h0_2("UNINITIALIZED");
    public static final h0_2 doneMarker = new h0_2("DONE");
}
