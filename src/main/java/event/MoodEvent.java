package event;

/**
 * Posted on the EventBus when the mood settings change, so open screens redraw their moods
 * (CHOOSE_MOOD_STYLE: another mood style pack was chosen).
 */
public class MoodEvent {
    public final EventType type;

    public MoodEvent(EventType type) {
        this.type = type;
    }

    public enum EventType {
        CHOOSE_MOOD_STYLE
    }
}
