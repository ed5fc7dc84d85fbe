/*
 * Supplies the rows of the mood widget's list. Each bound widget gets a factory that copies the
 * current mood style's entries into an in-memory list and renders one RemoteViews row per entry.
 * The factory fills that list once in its constructor and again on every onDataSetChanged, and
 * getCount and getViewAt both read it, so a position is only meaningful until the next refresh.
 * Each row's image comes from a drawable resource named after the mood, or else from a bitmap
 * asset. Each row also carries a fill-in intent holding the mood name, which completes the click
 * template the provider sets on the list.
 */
package diary.journal.daily.mood.diarywithlock.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.MoodEntry;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.AssetListCache;
import app.util.BitmapManager;
import app.util.UiUtils;

public class MoodMDService extends RemoteViewsService {
    @Override
    public IBinder onBind(final Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        // Every call builds a fresh factory from the application context, and that factory loads
        // its items immediately in its constructor.
        return new WidgetViewFactory(getApplicationContext(), intent);
    }

    public final String getServiceName() {
        return MoodMDService.class.getSimpleName();
    }

    public class WidgetViewFactory implements RemoteViewsFactory {
        public final Context context;
        public final List<MoodEntry> items = new ArrayList<>();

        public WidgetViewFactory(final Context context, final Intent intent) {
            this.context = context;
            // Looper.prepare throws if the current thread already has a looper, so it is only
            // called when none exists.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            refreshItems(context, false);
        }

        @Override
        public void onCreate() {

        }

        @Override
        public void onDataSetChanged() {
            // Passes force as false because notifying the widget manager from here would ask the
            // host to call onDataSetChanged again.
            refreshItems(MvpMDApp.getInstance(), false);
        }

        @Override
        public void onDestroy() {
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public RemoteViews getViewAt(final int position) {
            getServiceName();
            // Returns no view for a position outside the current list, for example one left over
            // from before a refresh shrank it.
            if (position < 0 || position >= items.size()) {
                return null;
            }

            final MoodEntry item = items.get(position);
            final String moodName = item.getMoodName();
            final int drawableId;
            // getIdentifier returns 0 when no drawable has that name, and a blank name is forced
            // to 0 as well, so both cases take the asset fallback below.
            if (UiUtils.isNullOrBlank(moodName)) {
                drawableId = 0;
            } else {
                drawableId = context.getResources().getIdentifier(moodName, "drawable", context.getPackageName());
            }

            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mood_service);
            if (drawableId != 0) {
                views.setImageViewResource(R.id.moodImage, drawableId);
            } else {
                // For a mood named "happy" this looks for "happy.webp" in the asset list and loads
                // "material/happy.webp". If the asset is missing, or the bitmap is null or
                // recycled, the image view keeps whatever the layout defines.
                String realFileName = moodName + ".webp";
                if (AssetListCache.getInstance().hasMaterial(realFileName)) {
                    String realUrl = "material" + File.separator + realFileName;
                    Bitmap bitmap = BitmapManager.getInstance().loadAsset(context, realUrl);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        views.setImageViewBitmap(R.id.moodImage, bitmap);
                    }
                }
            }

            // This extra is merged into the list's click template, and WidgetMessageMDActivity
            // reads "widget_mood_name" back when handling action type 110031.
            final Intent fillIn = new Intent();
            fillIn.putExtra("widget_mood_name", moodName);
            views.setOnClickFillInIntent(R.id.moodItem, fillIn);
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses the same mood_service layout.
            return 1;
        }

        @Override
        public long getItemId(final int position) {
            // Row ids are simply positions, and hasStableIds below reports them as stable.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Replaces the whole list with the current style's entries. With force set, it also tells
         * every placed instance of MoodWidgetMDProvider that widgetList changed, so each host
         * reloads through onDataSetChanged.
         */
        public final void refreshItems(final Context context, final boolean force) {
            final List<MoodEntry> moodEntryList = ResourceMDManager.getInstance().getCurrentMoodStyle().getMoodEntryList();
            items.clear();
            items.addAll(moodEntryList);
            if (force) {
                final AppWidgetManager manager = AppWidgetManager.getInstance(context);
                final int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, MoodWidgetMDProvider.class));
                manager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widgetList);
            }
        }
    }
}
