package diary.journal.daily.mood.diarywithlock.lock.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper called as ToastCompatMD.Companion.makeText(context, textRes, duration).show().
 * The toast is made on the application context so it survives the calling screen finishing.
 */
public final class ToastCompatMD {

    public static final Companion Companion = new Companion();

    private ToastCompatMD() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Toast makeText(Context context, int textRes, int duration) {
            Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return Toast.makeText(ctx, ctx.getString(textRes), duration);
        }
    }
}
