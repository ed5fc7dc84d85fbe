/*
 * Runs a three-page guided writing pager, with an edit text on each page. Prev and Next move the
 * ViewPager2, and Next on the last page returns the non-empty answers, joined with newlines, as
 * the "idea_input_text" extra with RESULT_OK. PageChangeListener keeps currentPage in step,
 * toggles Prev and the Next label, and posts focus to the new page's edit text; FocusFirstRunnable
 * does the same for page 0 after setup. Close leaves through back without setting a result.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.adapter.IdeaQuestionPageMDAdapter;
import diary.journal.daily.mood.diarywithlock.entry.IdeaMDEntry;

import java.util.ArrayList;

import app.util.ViewUtils;
import editor.style.BaseActivity;

public class EditGuideMDActivity extends BaseActivity implements View.OnClickListener {

    public TextView prevButton;
    public TextView nextButton;
    public ViewPager2 pager;
    public IdeaQuestionPageMDAdapter adapter;
    /**
     * Mirrors the pager position; onPageSelected writes it and onClick reads it to pick the target
     * page.
     */
    public int currentPage = 0;

    /**
     * Delays focusPage by one posted message, so the page's holder can be bound before focus is
     * requested.
     */
    public final class PageFocusRunnable implements Runnable {
        private final PageChangeListener listener;
        private final int position;

        public PageFocusRunnable(PageChangeListener listener, int position) {
            this.listener = listener;
            this.position = position;
        }

        @Override
        public final void run() {
            listener.onPageFocus(position);
        }
    }

    /**
     * pageCount is fixed when the listener is registered (ideas.size()) and only marks the last
     * page.
     */
    public class PageChangeListener extends ViewPager2.OnPageChangeCallback {
        public final int pageCount;

        public PageChangeListener(int pageCount) {
            this.pageCount = pageCount;
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            int nextText;
            // Page 0 hides Prev and labels Next il. Middle pages show Prev with il, and the last
            // page uses ib. For example, with 3 pages, position 2 shows ib. Next is made visible
            // only on page 0.
            if (position == 0) {
                ViewUtils.setVisibilitySafe(prevButton, View.GONE);
                ViewUtils.setVisibilitySafe(nextButton, View.VISIBLE);
                nextText = R.string.il;
            } else {
                int lastPage = pageCount - 1;
                ViewUtils.setVisibilitySafe(prevButton, View.VISIBLE);
                nextText = R.string.il;
                if (position == lastPage) {
                    nextText = R.string.ib;
                }
            }
            ViewUtils.setTextResSafe(nextButton, nextText);
            pager.post(new PageFocusRunnable(this, position));
        }

        public void onPageFocus(int position) {
            focusPage(position);
        }
    }

    public class FocusFirstRunnable implements Runnable {
        @Override
        public void run() {
            focusPage(0);
        }
    }

    /**
     * Returns silently when there is no adapter, no holder at that position, or no edit text.
     */
    public final void focusPage(int position) {
        if (adapter == null) return;

        IdeaQuestionPageMDAdapter.IdeaViewHolder holder = adapter.getHolderAt(position);
        if (holder == null) return;

        if (holder.editText != null) {
            holder.editText.requestFocus();
        }
    }

    /**
     * Must stay the same list that is given to the adapter, because onClick uses its size to spot
     * the last page.
     */
    public ArrayList<IdeaMDEntry> ideas = new ArrayList<>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.kt) {

            // Prev button clicked
            int prevPage = currentPage - 1;
            // On the first page, Prev does nothing.
            if (prevPage < 0) return;

            if (pager == null) return;
            pager.setCurrentItem(prevPage);
        } else if (v.getId() == R.id.ks) {
            // Next button clicked
            int nextPage = currentPage + 1;

            // Past the last page: return the collected text.
            if (nextPage > ideas.size() - 1) {
                // With 3 ideas, Next on page 2 gives nextPage 3, which is greater than 2, so the
                // answers are returned instead of paging.
                finishWithText();
                return;
            }

            if (pager == null) return;
            pager.setCurrentItem(nextPage);
        } else if (v.getId() == R.id.kq) {
            // Close button clicked
            super.onBackPressed();
        }
    }

    /**
     * Walks every adapter position and skips those without a holder, without an edit text, or with
     * empty text. A newline follows every index except the last, so answers "a", "", "c" give
     * "a\nc", while "a", "b", "" give "a\nb\n". With no adapter, the result intent carries no
     * extra.
     */
    public final void finishWithText() {
        Intent textIntent = new Intent();
        if (adapter != null) {
            StringBuilder strBuilder = new StringBuilder();
            int itemCount = adapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                IdeaQuestionPageMDAdapter.IdeaViewHolder holder = adapter.getHolderAt(i);
                if (holder == null) continue;
                if (holder.editText == null) continue;

                CharSequence inputText = holder.editText.getText();

                if (inputText == null || inputText.length() <= 0) continue;

                strBuilder.append(inputText);
                if (i != itemCount - 1) {
                    strBuilder.append("\n");
                }
            }

            textIntent.putExtra("idea_input_text", strBuilder.toString());
        }
        setResult(Activity.RESULT_OK, textIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_guide_activity);

        View appbar = findViewById(R.id.ku);

        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(isNightMode());
        immersionBar.navigationBarDarkIcon(isNightMode(), 0.2f);
        immersionBar.titleBar(appbar);
        immersionBar.init();

        prevButton = findViewById(R.id.kt);
        nextButton = findViewById(R.id.ks);
        pager = findViewById(R.id.kv);
        // Created before ideas is filled; setItems below supplies the pages.
        adapter = new IdeaQuestionPageMDAdapter(this); // Adapter view pager.

        // Setup click listeners
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        findViewById(R.id.kq).setOnClickListener(this);
        // Prepare list items.
        ideas.clear();
        // The three pages use the same string resources and differ only by their key.
        ideas.add(new IdeaMDEntry(R.string.ai,
                R.string.ai,
                "weather"));
        ideas.add(new IdeaMDEntry(R.string.ai,
                R.string.ai,
                "today"));
        ideas.add(new IdeaMDEntry(R.string.ai,
                R.string.ai,
                "thought"));

        // Populate adapter
        adapter.setItems(ideas);
        // Setup View pager
        pager.setCurrentItem(0, false);
        pager.setAdapter(adapter);
        ViewUtils.disableChildAnimations(pager);
        // Focus on the first page is posted so it runs after the adapter binds page 0.
        pager.post(new FocusFirstRunnable());

        currentPage = 0;

        // Setup pager change listener.
        pager.registerOnPageChangeCallback(new PageChangeListener(ideas.size()));
    }
}
