/*
 * Implements an ExoPlayer Subtitle over a fixed list of timed cues. The constructor stores each
 * cue's start and end in cue order in boundsPairs, and a sorted copy in sortedBounds. The three
 * event-time methods answer from sortedBounds only, while getCues scans boundsPairs in cue order
 * to find the cues active at a time. Duplicate times are kept: if one cue ends at 5 and another
 * starts at 5, there are two event entries of 5.
 */
package app.subtitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.Assertions;

final class SubtitleCueIndex implements Subtitle {
    /**
     * Copied into an unmodifiable list, so later changes to the caller's list do not affect this
     * index.
     */
    private final List<TimedCue> cues;
    /**
     * Entry 2i is the start of cue i and 2i+1 is its end, so it stays aligned with cues by index.
     */
    private final long[] boundsPairs;
    private final long[] sortedBounds;

    public SubtitleCueIndex(List<TimedCue> cues) {
        this.cues = Collections.unmodifiableList(new ArrayList<>(cues));
        boundsPairs = new long[cues.size() * 2];
        for (int i = 0; i < cues.size(); ++i) {
            TimedCue cue = cues.get(i);
            boundsPairs[i * 2] = cue.startTime;
            boundsPairs[i * 2 + 1] = cue.endTime;
        }
        sortedBounds = Arrays.copyOf(boundsPairs, boundsPairs.length);
        Arrays.sort(sortedBounds);
    }

    @Override
    public int getEventTimeCount() {
        return sortedBounds.length;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // With inclusive and stayInBounds false, this yields the first entry strictly greater than
        // timeUs. For [0, 2, 2, 5] and timeUs 2 it gives index 3; for timeUs 5 it gives 4, the
        // array length, which becomes -1.
        int index = Util.binarySearchCeil(sortedBounds, timeUs, false, false);
        return index >= sortedBounds.length ? -1 : index;
    }

    @Override
    public long getEventTime(int index) {
        // Valid indexes run from 0 to getEventTimeCount() - 1.
        Assertions.checkArgument(index >= 0);
        Assertions.checkArgument(index < sortedBounds.length);
        return sortedBounds[index];
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        List<Cue> result = new ArrayList<>();
        List<TimedCue> defaultLines = new ArrayList<>();
        for (int i = 0; i < cues.size(); ++i) {
            // A cue is active from its start inclusive to its end exclusive, so a cue spanning 2
            // to 5 is shown at 2 but not at 5.
            if (!(boundsPairs[i * 2] <= timeUs && timeUs < boundsPairs[i * 2 + 1])) {
                continue;
            }
            // -Float.MAX_VALUE is ExoPlayer's Cue.DIMEN_UNSET. Cues with a set line are returned
            // first, in list order.
            TimedCue cue = cues.get(i);
            // cues without an explicit line are placed afterwards, stacked in start order
            if (cue.cue.line != -Float.MAX_VALUE) {
                result.add(cue.cue);
            } else {
                defaultLines.add(cue);
            }
        }
        // The sort is stable, so cues with equal starts keep their list order.
        Collections.sort(defaultLines, SubtitleCueIndex::compareByStart);
        for (int i = 0; i < defaultLines.size(); ++i) {
            // Line type 1 is LINE_TYPE_NUMBER, and negative numbers count up from the bottom. The
            // earliest cue gets -1, the bottom line, and the next gets -2, the line above it.
            result.add(defaultLines.get(i).cue.toBuilder().setLine(-1 - i, 1).build());
        }
        return result;
    }

    private static int compareByStart(TimedCue a, TimedCue b) {
        return Long.compare(a.startTime, b.startTime);
    }
}
