/*
 * Serves subtitle cues from two parallel lists. cueTimesUs holds the sorted event times, and
 * cueGroups at the same index holds the cues that apply from that time onward.
 */
package subtitle;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;

import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.Assertions;

final class CueTimeline implements Subtitle {
    private final List<List<Cue>> cueGroups;
    private final List<Long> cueTimesUs;

    public CueTimeline(List<List<Cue>> cueGroups, List<Long> cueTimesUs) {
        this.cueGroups = cueGroups;
        this.cueTimesUs = cueTimesUs;
    }

    @Override
    public int getNextEventTimeIndex(long positionUs) {
        // Finds the first time strictly after the position. With times 0, 1000 and 2000, a
        // position of 1000 gives index 2, and a position past 2000 gives the list size, which
        // becomes -1.
        int insertionPoint = Util.binarySearchCeil(this.cueTimesUs, positionUs, false, false);
        return insertionPoint < this.cueTimesUs.size() ? insertionPoint : -1;
    }

    @Override
    public long getEventTime(int index) {
        Assertions.checkArgument(index >= 0);
        Assertions.checkArgument(index < this.cueTimesUs.size());
        return this.cueTimesUs.get(index).longValue();
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        // Finds the last time at or before timeUs. With times 0, 1000 and 2000, a timeUs of 1500
        // gives index 1. A time before the first entry gives -1 and an empty list.
        int index = Util.binarySearchFloor(this.cueTimesUs, timeUs, true, false);
        if (index == -1) {
            return Collections.emptyList();
        }
        return this.cueGroups.get(index);
    }

    @Override
    public int getEventTimeCount() {
        return this.cueTimesUs.size();
    }
}
