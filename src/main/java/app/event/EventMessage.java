package app.event;

/**
 * Message posted on org.greenrobot.eventbus.EventBus. code selects the action (for example 1000
 * refresh, 1001 eye-protection overlay, 1002 night mode, 1003 page resumed, 1005/1006 show/hide
 * loading); flag carries the on/off value for the codes that need one.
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
