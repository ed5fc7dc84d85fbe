/*
 * Acts as a launcher inside a Robolectric test. It resolves the manifest's launcher activity,
 * builds it with the launch intent and idles for 3 s. Then it follows each activity started
 * through getNextStartedActivity, for at most four activities, printing each class name. Finally
 * it prints the visible view tree of the last activity that was built. A failure in any activity
 * is printed and ends the chain rather than failing the test.
 */
package diary.journal.daily.mood.diarywithlock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: Robolectric creates the application the manifest names, launches the
 * launcher activity as Android would, follows the activities it starts, and prints what the
 * screen shows. Run it with {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Used only for the first step, when the intent has no component.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        Activity activity = null;
        // Stops after four activities, or when the last activity started nothing.
        for (int step = 0; step < 4 && intent != null; step++) {
            // The launch intent has no component, so the first resolved launcher activity's class
            // is used.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : launchers.get(0).activityInfo.name;
            System.out.println("starting: " + name);
            try {
                activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            } catch (Throwable t) {
                System.out.println("stopped in " + name + ": " + t);
                t.printStackTrace(System.out);
                break;
            }
            // A null result ends the loop; activity keeps the last activity that was built
            // successfully.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        if (activity != null) {
            System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
            print(activity.getWindow().getDecorView(), activity, "  ");
        }
    }

    private static void print(View view, Activity activity, String indent) {
        // Views that are invisible or gone are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            // Views with generated ids have no resource entry; for those the lookup throws and no
            // id is printed.
            try {
                id = " #" + activity.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
            }
        }
        // Only TextViews and their subclasses print text.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), activity, indent + "  ");
            }
        }
    }
}
