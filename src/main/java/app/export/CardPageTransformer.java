/*
 * Gives ViewPager2 pages a card look: each page shrinks and turns about its Y axis as it moves
 * away from the center, and the effect is mirrored for right-to-left layouts.
 */
package app.export;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

public class CardPageTransformer implements ViewPager2.PageTransformer {
    public ViewPager2 pager;
    public CardPageTransformer(ViewPager2 pager) {
        this.pager = pager;
    }
    @Override
    public void transformPage(@NonNull View page, float position) {
        // Layout direction 0 is left-to-right; in right-to-left the sign flips so pages on either
        // side still turn the same way on screen.
        float position2 = position * (pager.getLayoutDirection() ==0?1:-1);
        // Example: position 0.1 gives scale 0.9 and rotation 2 degrees; from 0.15 outward the
        // scale stays at 0.85 while rotation keeps growing, up to 20 degrees at 1.
        float scale = Math.max(0.85f, 1 - Math.abs(position2));
        float rotate = 20 * Math.abs(position2);
        if (position2 >= -1){
            if(position2 < 0){
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setRotationY(rotate);
            }else if ((position2 >= 0 && position2 < 1) || (position2 >= 1) ){
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setRotationY(-rotate);
            }
        }
    }
}
