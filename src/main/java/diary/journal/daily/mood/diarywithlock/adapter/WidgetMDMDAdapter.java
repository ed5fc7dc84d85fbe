/*
 * Lists app widget providers, each with its preview image, a name chosen by provider class and an
 * approximate size in launcher cells. It also tints one text view with the host activity's accent
 * colour.
 */
package diary.journal.daily.mood.diarywithlock.adapter;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.widget.TextView;

import diary.notelist.BaseRecyclerAdapter;
import diary.notelist.EntryViewHolder;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.WidgetMDActivity;
import diary.journal.daily.mood.diarywithlock.widget.CalendarWidgetMDProvider;
import diary.journal.daily.mood.diarywithlock.widget.LiteWidgetMDProvider;
import diary.journal.daily.mood.diarywithlock.widget.MoodWidgetMDProvider;

import app.util.UiUtils;
import app.util.ViewUtils;

import editor.style.BaseActivity;

import java.util.List;

public class WidgetMDMDAdapter extends BaseRecyclerAdapter<AppWidgetProviderInfo, EntryViewHolder> {

    public Context context;

    public WidgetMDMDAdapter(Context context) {
        super(R.layout.widget_adapter);
        ViewUtils.dpToPxInt(30);
        ViewUtils.dpToPxInt(70);
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void setNewData(List<AppWidgetProviderInfo> list) {
        super.setNewData(list);
    }

    @Override
    public void bindItem(EntryViewHolder widgetViewHolder, AppWidgetProviderInfo appWidgetProviderInfo) {
        widgetViewHolder.clearViewState(R.id.a_4);
        // Approximate widget size in launcher cells
        int columns = appWidgetProviderInfo.minWidth > ViewUtils.dpToPxInt(240) ? 4 : 3;
        // minWidth and minHeight are pixel values compared with dp thresholds converted to pixels.
        // More than 240dp wide gives 4 columns, otherwise 3. At least 240dp tall gives 4 rows,
        // more than 170dp gives 3, more than 100dp gives 2, otherwise 1. A provider 250dp wide and
        // 180dp tall is labelled 4 * 3.
        int rows = appWidgetProviderInfo.minHeight >= ViewUtils.dpToPxInt(240) ? 4 : appWidgetProviderInfo.minHeight > ViewUtils.dpToPxInt(170) ? 3 : appWidgetProviderInfo.minHeight > ViewUtils.dpToPxInt(100) ? 2 : 1;
        // A provider that matches none of the three classes keeps this empty name, so its label
        // starts with a space before the size.
        String str = "";
        int defaultFlag = WidgetMDActivity.DEFAULT_FLAG;
        if (CalendarWidgetMDProvider.class.getName().equals(appWidgetProviderInfo.provider.getClassName())) {
            str = this.context.getString(R.string.cw);
        } else if (MoodWidgetMDProvider.class.getName().equals(appWidgetProviderInfo.provider.getClassName())) {
            str = this.context.getString(R.string.lf) ;
        } else if (LiteWidgetMDProvider.class.getName().equals(appWidgetProviderInfo.provider.getClassName())) {
            str = this.context.getString(R.string.ii) ;
        }
        widgetViewHolder.setImage(R.id.a_l, appWidgetProviderInfo.previewImage);
        widgetViewHolder.setText(R.id.a_k, str + " " + columns + " * " + rows);
        TextView textView = (TextView) widgetViewHolder.findView(R.id.a_4);
        // The holder's view must belong to a BaseActivity, or the cast throws. An accent colour of
        // 0 leaves the default styling.
        BaseActivity baseActivity = (BaseActivity) textView.getContext();
        if (baseActivity.accentColor != 0) {
            UiUtils.tintBackground(textView, baseActivity.accentColor);
            textView.setTextColor(baseActivity.accentColor);
        }
    }
}
