/*
 * Shows a day's notes in the calendar with no section headers. It adds each entry's mood image,
 * its time, and the visibility of the attachment row, and it hides the separator after the last
 * entry.
 */
package calendar;

import android.view.View;
import android.widget.ImageView;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.MoodEntry;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.util.AppPrefs;
import app.util.ViewUtils;
import diary.notelist.EntryViewHolder;
import diary.notelist.NoteListAdapter;

public class CalendarNoteAdapter extends NoteListAdapter {
    /**
     * The pattern is picked once, when the adapter is built, so 14:05 shows as "14:05" or "02:05
     * PM"; a later change to the preference needs a new adapter.
     */
    public SimpleDateFormat timeFormat=new SimpleDateFormat(AppPrefs.is24HourFormat()?"HH:mm":"hh:mm a"
            ,Locale.getDefault());
    public CalendarNoteAdapter() {
        super(R.layout.rvcalendar_notelist_adapter);
    }

    @Override
    public boolean bindEntry(EntryViewHolder viewHolder, DiaryEntry entry) {
        // The base result serves as the selection flag: when it is true, qz is shown and the mood
        // image is hidden.
        boolean isEntrySelected=super.bindEntry(viewHolder,entry);
        ImageView moodImage = (ImageView) viewHolder.findView(R.id.r0);
        MoodEntry moodEntry = entry.getDiaryTitle().getMoodEntry();
        if (moodEntry != null) {
            moodEntry.showInImageView(moodImage);
        } else {
            moodImage.setVisibility(View.GONE);
        }
        if(isEntrySelected){
            viewHolder.setVisible(R.id.qz, true);
            viewHolder.setVisible(R.id.r0,false);

        }else{
            viewHolder.setVisible(R.id.qz, false);
            viewHolder.setVisible(R.id.r0,moodEntry != null);
        }
        View imageView=viewHolder.findView(R.id.s2);
        View audioView=viewHolder.findView(R.id.a6d);
        View stickerView=viewHolder.findView(R.id.qz);
        // The attachment row is shown when any of its children is visible
        viewHolder.setVisible(R.id.a6a,
                ViewUtils.isViewVisible(imageView)||ViewUtils.isViewVisible(audioView)||ViewUtils.isViewVisible(stickerView));
        if(timeFormat!=null) {
            viewHolder.setText(R.id.a6y,
                    timeFormat.format(entry.getDiaryTime()));
        }
        // The ea view is shown for every entry except the last.
        viewHolder.setVisible(R.id.ea,!isLastEntry(entry));
        return isEntrySelected;
    }

    @Override
    public boolean isSectionsEnabled() {
        return false;
    }

    /**
     * Compares with equals through indexOf. With an empty list, -1 equals size - 1, so the result
     * is true; an exception, for example from null data, gives false.
     */
    public final boolean isLastEntry(DiaryEntry entry){
        try{
            List<DiaryEntry> entries=getData();
            int index=entries.indexOf(entry);
            if(index==entries.size()-1){
                return true;
            }
        }catch (Exception e){
            return false;
        }
        return false;
    }

}
