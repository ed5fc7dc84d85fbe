package app.remoteconfig;

/** Wrapper for a Remote Config parameter value. */
public interface ConfigValue {

    /** Gets the value as a long. */
    long asLong() throws IllegalArgumentException;

    /** Gets the value as a double. */
    double asDouble() throws IllegalArgumentException;

    /** Gets the value as a String. */
    String asString();

    /** Gets the value as a boolean. */
    boolean asBoolean() throws IllegalArgumentException;

    /** Gets the source in which the parameter was set. */
    int getSource();
}
