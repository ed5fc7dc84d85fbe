package screen;

import android.content.Context;
import android.content.res.Configuration;

/** Screen checks for the widgets. */
public class ScreenUtils {

    /** True on a normal-size screen (a phone); small, large and xlarge screens are not the default. */
    public static boolean isDefaultScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_NORMAL || size == Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
    }
}
