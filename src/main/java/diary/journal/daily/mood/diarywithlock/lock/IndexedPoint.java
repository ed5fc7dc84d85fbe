/*
 * A float 2D point that also carries an integer index and a highlighted flag.
 */
package diary.journal.daily.mood.diarywithlock.lock;

import android.graphics.PointF;

public class IndexedPoint extends PointF {
    public int index;
    public boolean highlighted;

    public IndexedPoint(int index) {
        this.index = index;
    }
}
