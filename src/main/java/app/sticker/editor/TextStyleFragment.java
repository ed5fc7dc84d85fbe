/*
 * Tabbed container for the text style pages: a ViewPager2 filled by TextTabAdapter and a TabLayout
 * joined to it through TabLayoutMediator. Swiping is off, so pages change only through the tabs,
 * and each page change clears the selection of every StickerColorFragment page. Each tab gets a
 * custom view with a title and a dot. The view is recolored for the selected or unselected state,
 * and the dot shows only when the manager reports a style for that index. Tabs are restyled
 * whenever a tab is selected or a property change event arrives, after the fragment is passed to
 * the manager's addListener in onViewCreated.
 */
package app.sticker.editor;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.EditorMDActivity;
import diary.journal.daily.mood.diarywithlock.textsticker.TextStickerManager;

import app.sticker.adapter.TextTabAdapter;
import app.util.ThemeUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class TextStyleFragment extends Fragment implements PropertyChangeListener, View.OnClickListener, TabLayout.OnTabSelectedListener {
    public EditorMDActivity activity;
    public TextTabAdapter adapter;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    View rootView;
    boolean initialized = true;

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Supplies the mediator's plain tab text from the adapter's titles by position; setupTabs
     * later swaps in custom views.
     */
    public class TabTextBinder implements TabLayoutMediator.TabConfigurationStrategy {
        public List titles;

        public TabTextBinder(List titles) {
            this.titles = titles;
        }

        @Override
        public void onConfigureTab(TabLayout.Tab tab, int position) {
            tab.setText((CharSequence) this.titles.get(position));
        }
    }

    public class PageChangeListener extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            refreshTextFragments();
        }
    }

    public void createAdapter() {
        // Passes the initially selected index from the arguments to the adapter.
        adapter = new TextTabAdapter(activity, (AppCompatActivity) getActivity(), getSelectedIndex());
        viewPager.setAdapter(adapter);
    }

    public final int getSelectedIndex() {
        // Falls back to 0 when there are no arguments or the key is absent.
        return getArguments() != null ? getArguments().getInt("Key.Selected.Item.Index", 0) : 0;
    }

    public void refreshTextFragments() {
        if (this.adapter != null) {
            for (int i = 0; i < this.adapter.getItemCount(); i++) {
                // The instanceof check skips null results and pages that are not
                // StickerColorFragment.
                Fragment fragment = this.adapter.getFragment(i);
                if (fragment instanceof StickerColorFragment) {
                    ((StickerColorFragment) fragment).resetSelection();
                }
            }
        }
    }

    /**
     * Relies on the tabs created by the mediator's attach. Each tab gets an inflated view holding
     * its title, stored both as its tag and as its custom view, and a missing tab is skipped.
     */
    public final void setupTabs() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View tabView = LayoutInflater.from(activity).inflate(R.layout.text_tab_layout, null);
            ((AppCompatTextView) tabView.findViewById(R.id.tab_title)).setText(adapter.titles.get(i));
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setTag(tabView);
                tab.setCustomView(tabView);
            }
        }
        updateAllTabs();
    }

    public final void updateAllTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                updateTabStyle(tab, i);
            }
        }
    }

    public final void updateTabStyle(TabLayout.Tab tab, final int index) {
        // The tag set in setupTabs is the only link to the custom view, so tabs without one are
        // left unchanged.
        final View customView = (View) tab.getTag();
        if (customView == null) return;

        AppCompatTextView tabText = customView.findViewById(R.id.tab_title);
        ImageView tabPoint = customView.findViewById(R.id.tab_point);

        int textColor;

        if (tab.isSelected()) {
            textColor = activity.contextHolder.getColor("a2j");
            if (textColor == activity.contextHolder.missingColor) {
                textColor = ThemeUtils.resolveColor(activity, R.attr.a2j, Color.BLACK);
            }
        } else {
            textColor = activity.contextHolder.getColor("a2f");
            if (textColor == activity.contextHolder.missingColor) {
                textColor = ThemeUtils.resolveColor(activity, R.attr.a2f, Color.BLACK);
            }
        }

        tabText.setTextColor(textColor);
        tabPoint.setImageTintList(ColorStateList.valueOf(textColor));

        // INVISIBLE rather than GONE keeps the dot's space in the layout.
        if (TextStickerManager.getInstance(activity).hasStyle(index)) {
            tabPoint.setVisibility(View.VISIBLE);
        } else {
            tabPoint.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // All tabs are restyled, not just the new one, so the previously selected tab loses its
        // highlight.
        updateAllTabs();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        updateAllTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image_text_style_layout, container, false);
        tabLayout = rootView.findViewById(R.id.textTabLayout);
        viewPager = rootView.findViewById(R.id.text_viewPager);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addListener call made in onViewCreated.
        TextStickerManager.getInstance(activity).removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (EditorMDActivity) getContext();
        TextStickerManager.getInstance(activity).addListener(this);
        viewPager.setUserInputEnabled(false); /* disable swipe*/
        tabLayout.addOnTabSelectedListener(this);
        // Keeps up to five pages on each side of the current one alive across tab switches.
        viewPager.setOffscreenPageLimit(5);
        viewPager.registerOnPageChangeCallback(new PageChangeListener());
        createAdapter();
        // Order matters here: the adapter must be set before attach, and attach must create the
        // tabs before setupTabs replaces their views.
        new TabLayoutMediator(tabLayout, viewPager, new TabTextBinder(adapter.titles)).attach();
        setupTabs();
    }


}
