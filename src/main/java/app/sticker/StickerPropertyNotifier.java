/*
 * Property-change support that skips float changes under 0.001 and int arrays whose contents
 * match; every event names the bean given at construction as its source.
 */
package app.sticker;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

public class StickerPropertyNotifier extends PropertyChangeSupport {
    public Object source;

    public StickerPropertyNotifier(Object sourceBean) {
        super(sourceBean);
        this.source = sourceBean;
    }

    public void firePropertyChangeIfChanged(String fieldLabel, float oldValue, float newValue) {
        // Tolerance check: 2.0 to 2.0005 fires nothing, while 2.0 to 2.01 fires.
        if (Math.abs(oldValue - newValue) > 0.001f) {
            this.firePropertyChange(new PropertyChangeEvent(this.source, fieldLabel, oldValue, newValue));
        }
    }

    public void fireArrayPropertyChange(String fieldLabel, int[] oldValue, int[] newValue) {
        // A null on either side always fires; two arrays fire only when their contents differ.
        if (oldValue == null || newValue == null || !Arrays.equals(oldValue, newValue)) {
            this.firePropertyChange(new PropertyChangeEvent(this.source, fieldLabel, oldValue, newValue));
        }
    }
}
