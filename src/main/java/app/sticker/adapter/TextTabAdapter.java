/*
 * Supplies the five ViewPager2 pages of the text style editor. It builds each page on demand,
 * passes it the selected index and remembers it by position, so callers can reach a live page. The
 * page count comes from the title list, whose order must match the position switch in
 * createFragment.
 */
package app.sticker.adapter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sticker.editor.BorderColorFragment;
import app.sticker.editor.TextColorFragment;
import app.sticker.editor.TextLabelFragment;
import app.sticker.editor.TextOpacityFragment;
import app.sticker.editor.TextShadowFragment;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;

/**
 * The pages of the text sticker's style tab: text colour, border, shadow, label and opacity,
 * with their tab titles. Each page gets the selected item index as the argument
 * "Key.Selected.Item.Index".
 */
public class TextTabAdapter extends FragmentStateAdapter {
    /**
     * Index i holds the title of page i built in createFragment; for example, index 2 is the
     * shadow page.
     */
    public final List<String> titles = new ArrayList<>();
    /**
     * Last page built for each position; a recreated page replaces the earlier entry.
     */
    private final Map<Integer, Fragment> fragments = new HashMap<>();
    private final int selectedIndex;

    /**
     * The editor supplies the strings, and the activity hosts the pages.
     */
    public TextTabAdapter(EditorMDActivity editor, AppCompatActivity activity, int selectedIndex) {
        super(activity);
        this.selectedIndex = selectedIndex;
        titles.add(editor.getString(R.string.text_color));
        titles.add(editor.getString(R.string.text_border));
        titles.add(editor.getString(R.string.text_shadow));
        titles.add(editor.getString(R.string.text_label));
        titles.add(editor.getString(R.string.text_opacity));
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        // Position 0 and any position outside 1..4 fall to the default text colour page.
        switch (position) {
            case 1:
                fragment = new BorderColorFragment();
                break;
            case 2:
                fragment = new TextShadowFragment();
                break;
            case 3:
                fragment = new TextLabelFragment();
                break;
            case 4:
                fragment = new TextOpacityFragment();
                break;
            default:
                fragment = new TextColorFragment();
                break;
        }
        Bundle arguments = new Bundle();
        arguments.putInt("Key.Selected.Item.Index", selectedIndex);
        fragment.setArguments(arguments);
        // Stored before returning, so getFragment sees the same page the adapter hands to the
        // pager.
        fragments.put(position, fragment);
        return fragment;
    }

    /** The page created for the position, or null before it was created. */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        // Five titles, so five pages.
        return titles.size();
    }
}
