package diary.journal.daily.mood.diarywithlock.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class AppStartPrinter {
    static void print(Activity a) { print(a.getWindow().getDecorView(), a, ""); }
    static void print(View view, Activity activity, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try { id = " #" + activity.getResources().getResourceEntryName(view.getId()); } catch (Exception ignored) { }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + (view.getVisibility() != View.VISIBLE ? " (hidden)" : ""));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), activity, indent + "  ");
        }
    }
}
