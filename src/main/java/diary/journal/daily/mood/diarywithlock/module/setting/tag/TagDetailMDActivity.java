/*
 * Shows the diary entries for one tag, whose name arrives in the "diary_tag" extra and whose
 * candidate folders arrive in "diary_name_list". loadTags sets up the adapter on its first call,
 * cancels any loader still running, and starts a new AsyncLoader. The loader matches the folders
 * against DiaryManager's recent entries in the background, then on the main thread either hands
 * the list and its section headers to the adapter or, when nothing matched, posts an event and
 * leaves the screen. Row and child-view taps reach openDiary and openDiaryOnce through two bridge
 * classes, and selectedEntry blocks repeat child-click opens until onResume clears it.
 */
package diary.journal.daily.mood.diarywithlock.module.setting.tag;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;

import diary.notelist.BaseRecyclerAdapter;
import diary.notelist.DiaryListAdapter;

import editor.style.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.AppPrefs;
import app.util.UiUtils;

import app.event.EventMessage;
import org.greenrobot.eventbus.EventBus;

public class TagDetailMDActivity extends BaseActivity {

    /**
     * Set from the "diary_tag" extra in onCreate; used in the title, as the filter when
     * loadTags(true) runs, and passed on to the detail screen.
     */
    public String tagName;
    @BindView(R.id.z8)
    public RecyclerView mRVTag;
    /**
     * Created by the first loadTags call; the background loader locks on it while it builds
     * section headers.
     */
    public DiaryListAdapter adapter;
    @BindView(R.id.a5_)
    public Toolbar mToolbar;
    @BindView(R.id.imgCustom)
    public ImageView imgCustom;

    @Override
    protected void onResume() {
        // Clearing the guard here lets openDiaryOnce open another entry after the user returns
        // from a detail screen.
        selectedEntry = null;
        super.onResume();
    }
    /**
     * Non-null from a child-click open until the next onResume, so further child clicks do nothing
     * in between.
     */
    DiaryEntry selectedEntry;
    @BindView(R.id.mainView)
    View mainView;
    /**
     * Keeps the most recent loader so that the next loadTags call can cancel it.
     */
    MainMDActivity.AsyncLoader loadTask = null;

    @Override
    public void onLockStateChanged(boolean unlocked) {
        // If the screen is unlocked and the app theme has changed since this screen was built, the
        // screen is recreated and the rest is skipped, because the new instance runs onCreate and
        // applies its colors there.
        if (unlocked && themeMode != MvpMDApp.themeResId) {
            themeMode = MvpMDApp.themeResId;
            recreate();
            return;
        }
        pendingUrl = AppPrefs.getCustomBgAdd();
        resolveAccentColor();
        pickColorIndex();
        // A colorIndex of 0 means no background color was picked, so the layout keeps its own
        // background.
        if (colorIndex != 0) {
            mainView.setBackgroundColor(colorIndex);
        }
    }

    @Override
    public void onPageResumed() {
        // Reloads with updateView false, so the first entry of each folder is kept without
        // checking its tags.
        loadTags(false);
    }

    @Override
    public void onNightModeChanged(boolean night) {
        super.onNightModeChanged(night);
        // Reloads with updateView true, so a folder's first entry is kept only if it carries
        // tagName.
        loadTags(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_detail_activity);
        // Binding has to come before anything touches mRVTag, mToolbar or mainView.
        setUnbinder(ButterKnife.bind(this));

        setSupportActionBar(mToolbar);

        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(isNightMode());
        immersionBar.navigationBarDarkIcon(isNightMode(), 0.2f);
        immersionBar.titleBar(mToolbar);
        immersionBar.init();

        Intent intent = getIntent();
        tagName = intent.getStringExtra("diary_tag");
        setTitle("# " + tagName);

        setupToolbar();
        loadTags(false);

        // With false the recreate branch never runs, so this call only applies the custom
        // background and accent color.
        onLockStateChanged(false);
    }

    public void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new TagDetailBackListener());
    }

    public class TagDetailBackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * The updateView flag only chooses tag filtering; it is copied into extraContent so the
     * anonymous loader can read it.
     */
    public final void loadTags(boolean updateView) {
        if (adapter == null) {
            adapter = new DiaryListAdapter();
            mRVTag.setLayoutManager(new LinearLayoutManager(this));
            mRVTag.setAdapter(adapter);
            adapter.setOnItemClickListener(new ItemClickBridge(this));
            adapter.setOnItemChildClickListener(new ItemChildClickBridge(this));
        }

        // A cancelled loader still finishes its background work, but onPostExecute drops its
        // result, so an older load cannot overwrite a newer one.
        if (loadTask != null) loadTask.setCancelled(true);
        final boolean extraContent = updateView;
        loadTask = new MainMDActivity.AsyncLoader(this, 0) {
            @Override public Object[] doInBackground(Object... p) {
                TagDetailMDActivity a = (TagDetailMDActivity) this.getActivity();
                // When the activity is gone, the loader hands back the arguments that execute()
                // was given and skips all matching.
                if (a == null) return p;

                ArrayList<String> folderList = TagDetailMDActivity.this.getIntent().getStringArrayListExtra("diary_name_list");
                final ArrayList<DiaryEntry> targetList = new ArrayList<>();
                final List<DiaryEntry> allEntries = DiaryManager.getInstance().getRecentEntries();

                if (folderList != null) {
                    for (String folder : folderList) {
                        // Only the first entry stored in this folder is taken.
                        for (DiaryEntry entry : allEntries) {
                            if (!UiUtils.isNullOrBlank(entry.getFolder()) && entry.getFolder().equals(folder)) {
                                // Example: folders ["a"] with entries x1 then x2 in folder "a".
                                // Without filtering, x1 is kept. With filtering, x1 is kept only
                                // if it has the tag, and if it lacks it, x2 is not tried because
                                // the loop breaks either way.
                                boolean insert = true;
                                if (extraContent) {
                                    insert = false;
                                    for (DiaryTagInfo tag : entry.getTagList()) {
                                        if (tag.getTag().equals(TagDetailMDActivity.this.tagName)) {
                                            insert = true;
                                            break;
                                        }
                                    }
                                }
                                if (insert) targetList.add(entry);
                                break;
                            }
                        }
                    }
                }
                // Section headers are built here, off the main thread, under the adapter's lock;
                // the pair stays null if there is no adapter.
                Pair diffUrisPair = null;
                if (a.adapter != null) {
                    synchronized(a.adapter) {
                        diffUrisPair = a.adapter.buildSectionHeaders(targetList);
                    }
                }
                return new Object[]{targetList, diffUrisPair};
            }

            @Override
            public void onPostExecute(Object... result) {
                TagDetailMDActivity a = (TagDetailMDActivity) this.getActivity();
                // Returns for a null activity, a null result, or an activity that is finishing or
                // destroyed.
                if (a == null || a.isFinishing() || a.isDestroyed() || result == null) return;
                if (this.isCancelled()) return;
                List<DiaryEntry> entries = (List<DiaryEntry>) result[0];
                // An empty result posts EventMessage 1003 and closes the screen instead of showing
                // an empty list.
                if (entries.size() == 0) {
                    EventBus.getDefault().post(new EventMessage(1003));
                    a.onBackPressed();
                } else {
                    a.adapter.submitListWithSections(entries, (Pair) result[1]);
                }
            }
        };
        loadTask.execute();
    }

    /**
     * Sends row taps to openDiary.
     */
    public final class ItemClickBridge implements BaseRecyclerAdapter.ItemClickListener {
        private final TagDetailMDActivity activity;

        public ItemClickBridge(TagDetailMDActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onItemClick(BaseRecyclerAdapter parent, View v, int position) {
            activity.openDiary(parent, v, position);
        }
    }

    /**
     * Sends child-view taps to openDiaryOnce.
     */
    public final class ItemChildClickBridge implements BaseRecyclerAdapter.ItemChildClickListener {
        private final TagDetailMDActivity activity;

        public ItemChildClickBridge(TagDetailMDActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onItemChildClick(BaseRecyclerAdapter parent, View v, int position) {
            activity.openDiaryOnce(parent, v, position);
        }
    }

    /**
     * Reads the entry from this activity's adapter data rather than the adapter argument, ignores
     * out-of-range positions, and sets no guard, unlike openDiaryOnce.
     */
    public void openDiary(BaseRecyclerAdapter adapter, View view, int position) {
        final ArrayList<DiaryEntry> entries = (ArrayList<DiaryEntry>) this.adapter.getData();

        if(entries == null || position < 0 || position >= entries.size())
            return;

        DiaryEntry selectedEntry = entries.get(position);

        openDiaryDetailWithTag(this, selectedEntry, position, tagName);
    }

    public void openDiaryOnce(BaseRecyclerAdapter adapter, View view, int position) {
        if(this.selectedEntry != null)
            return;
        final ArrayList<DiaryEntry> entries = (ArrayList<DiaryEntry>) this.adapter.getData();

        if(entries == null || position < 0 || position >= entries.size())
            return;

        // Set before opening, so a second tap before onResume returns at the guard above.
        this.selectedEntry = entries.get(position);

        openDiaryDetailWithTag(this, this.selectedEntry, position, tagName);
    }
}
