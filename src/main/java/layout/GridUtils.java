package layout;

import android.content.res.Resources;
import android.view.View;

/**
 * Grid arithmetic and layout direction.
 */
public class GridUtils {

    /** Row of a running grid slot (0-based) for the given span count. */
    public static int columnOf(int slot, int spanCount) {
        return spanCount <= 0 ? slot : Math.floorDiv(slot, spanCount);
    }

    public static boolean isLayoutRtl(Resources resources) {
        return resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
