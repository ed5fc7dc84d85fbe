package diary.mediaview;

import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;

/**
 * Simple object to hold the data that is passed to the media view:
 * the diary entry, its image info and the diary time
 */

public class MediaViewInfo {

    /**
     * Both constructors leave type at 2; nothing in this class changes it.
     */
    public int type = 2; //display type
    public long diaryTime; //the diary time
    public DiaryBodyImage.Info info; //the entry image info
    public DiaryEntry diaryEntry; //the diary object

    /**
     * Only diaryTime is set here, so getDiaryEntry() and getInfo() return null for objects built
     * this way.
     */
    public MediaViewInfo(long diaryTime) {
        this.diaryTime = diaryTime;
    }

    public MediaViewInfo(DiaryEntry diaryEntry, DiaryBodyImage.Info info, long diaryTime) { //general constructor
        this.diaryEntry = diaryEntry;
        this.info = info;
        this.diaryTime = diaryTime;
    }

    public DiaryEntry getDiaryEntry() {
        return diaryEntry;
    }

    public long getDiaryTime() {
        return diaryTime;
    }

    public DiaryBodyImage.Info getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "MediaViewInfo{" +
                "type=" + type +
                ", diaryTime=" + diaryTime +
                ", info=" + info +
                ", diaryEntry=" + diaryEntry +
                '}';
    }
}
