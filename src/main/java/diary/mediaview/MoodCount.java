package diary.mediaview;

/**
 * How many diaries fall on one day of the week (1..7) in the statistics.
 */
public class MoodCount {
    private final int day;
    private final int count;

    public MoodCount(int day, int count) {
        this.day = day;
        this.count = count;
    }

    public int getDay() {
        return day;
    }

    public int getCount() {
        return count;
    }
}
