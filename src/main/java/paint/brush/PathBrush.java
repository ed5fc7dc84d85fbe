package paint.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws the one path once per paint, in list order, so later paints layer over earlier ones.
 */
public class PathBrush implements CanvasPainter {
    public final List<Paint> paints;
    public final Path path;


    /**
     * Usually used to construct a route to collect painting points and draw
     * them on the canvas.
     *
     * @param paint Paints used to draw the path; each one is copied.
     */
    public PathBrush(Paint... paint) {
        path = new Path();
        paints = new ArrayList<>();
        // A null array gives an empty list; each paint is copied.
        if(paint != null) {
            for (Paint p : paint) {
                paints.add(new Paint(p));
            }
        }
    }



    public void moveTo(float x,float y){
        // Resetting first means each moveTo starts a new path and drops the earlier points.
        path.reset();
        path.moveTo(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        for (Paint p : paints) {
            canvas.drawPath(this.path, p);
        }
    }

    public void lineTo(float x,float y){
        path.lineTo(x, y);
    }

    public void curveTo(float x1,float y1,float x2,float y2){
        path.quadTo(x1, y1, x2, y2);
    }

    /**
     * Change new set of paints to paint on canvas.
     *
     * @param paint New set of paint.
     */
    public void setPaints(Paint... paint) {
        // Stores the caller's Paint objects without copying. A null array throws
        // NullPointerException.
        paints.clear();
        paints.addAll(Arrays.asList(paint));
    }

    @Override
    public boolean equals(Object o) {
        // Identity only, so contains or remove(Object) match the same PathBrush instance.
        return this == o;
    }
}
