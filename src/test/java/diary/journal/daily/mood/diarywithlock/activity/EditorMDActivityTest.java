package diary.journal.daily.mood.diarywithlock.activity;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import diary.journal.daily.mood.diarywithlock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorMDActivityTest {

    @Test
    public void newDiaryFromHome() throws Exception {
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.imgAdd).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(EditorMDActivity.class.getName(), intent.getComponent().getClassName());
        EditorMDActivity editor = Robolectric.buildActivity(EditorMDActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppStartPrinter.print(editor);
    }
}
