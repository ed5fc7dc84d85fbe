package cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of decoded emoji and list-bullet images (Drawable or Bitmap), keyed by
 * resource name.
 */
public class DrawableCache {
    public static final Map<String, Object> entries = new HashMap<>();
}
