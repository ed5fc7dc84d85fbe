package event;

/**
 * An event posted on the app's EventBus: a numeric code (for example 1001 eye protection
 * toggled, 1002 editor result, 87654321 editor finished) and an optional flag.
 */
public class EventMessage {
    private final int code;
    private final boolean flag;

    public EventMessage(int code) {
        this(code, false);
    }

    public EventMessage(int code, boolean flag) {
        this.code = code;
        this.flag = flag;
    }

    public int getCode() {
        return code;
    }

    public boolean getFlag() {
        return flag;
    }
}
