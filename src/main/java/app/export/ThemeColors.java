/*
 * Turns a style resource id into a map of named color ints for that theme. The "themeId" key
 * always holds the id that was passed in. For the six branches (h0 and light_style share the
 * first), the same nine "bg_basic_001" to "bg_basic_009" keys are added as well. Any other id
 * gives a map that holds only "themeId", so callers must be ready for the color keys to be
 * missing.
 */
package app.export;

import android.graphics.Color;

import diary.journal.daily.mood.diarywithlock.R;

import java.util.HashMap;

public class ThemeColors {

    /**
     * Each call builds a new map, so a caller that changes the result does not affect other
     * callers. Color.parseColor reads "#RRGGBB" as an opaque ARGB int; for example, "#FFFFFF"
     * becomes 0xFFFFFFFF, which is -1 as a Java int. The capacity of 6 is only a starting size,
     * and the map grows to hold the ten entries of a matched style.
     */
    public static HashMap<String,Integer> buildThemeColors(int styleId){
        HashMap<String,Integer> colorMap = new HashMap<>(6);
        colorMap.put("themeId", styleId);

        // Two style ids share this palette, so a change here affects both of them.
        if(styleId==R.style.h0||styleId==R.style.light_style){
            colorMap.put("bg_basic_001", Color.parseColor("#EDF6FF"));
            colorMap.put("bg_basic_002", Color.parseColor("#B7CEE0"));
            colorMap.put("bg_basic_003", Color.parseColor("#FFFFFF"));
            colorMap.put("bg_basic_004", Color.parseColor("#FFFFFF"));
            colorMap.put("bg_basic_005", Color.parseColor("#B3DCFF"));
            colorMap.put("bg_basic_006", Color.parseColor("#FFFFFF"));
            colorMap.put("bg_basic_007", Color.parseColor("#B3DCFF"));
            colorMap.put("bg_basic_008", Color.parseColor("#E8EEF2"));
            colorMap.put("bg_basic_009", Color.parseColor("#FFFFFF"));
        }else if(styleId==R.style.h2){
            colorMap.put("bg_basic_001", Color.parseColor("#EDD4EB"));
            colorMap.put("bg_basic_002", Color.parseColor("#FFEDF1"));
            colorMap.put("bg_basic_003", Color.parseColor("#FFEDF1"));
            colorMap.put("bg_basic_004", Color.parseColor("#DACCFF"));
            colorMap.put("bg_basic_005", Color.parseColor("#C4C1EB"));
            colorMap.put("bg_basic_006", Color.parseColor("#FFFFFF"));
            colorMap.put("bg_basic_007", Color.parseColor("#F0C7FF"));
            colorMap.put("bg_basic_008", Color.parseColor("#E7D1E8"));
            colorMap.put("bg_basic_009", Color.parseColor("#B9B6E6"));
        }else if(styleId==R.style.h9){
            colorMap.put("bg_basic_001", Color.parseColor("#535773"));
            colorMap.put("bg_basic_002", Color.parseColor("#565673"));
            colorMap.put("bg_basic_003", Color.parseColor("#605566"));
            colorMap.put("bg_basic_004", Color.parseColor("#595780"));
            colorMap.put("bg_basic_005", Color.parseColor("#66508A"));
            colorMap.put("bg_basic_006", Color.parseColor("#2F2F63"));
            colorMap.put("bg_basic_007", Color.parseColor("#625185"));
            colorMap.put("bg_basic_008", Color.parseColor("#41405C"));
            colorMap.put("bg_basic_009", Color.parseColor("#2E376E"));
        }else if(styleId==R.style.h1){
            colorMap.put("bg_basic_001", Color.parseColor("#D5E6DB"));
            colorMap.put("bg_basic_002", Color.parseColor("#F2FFF7"));
            colorMap.put("bg_basic_003", Color.parseColor("#C9EDDE"));
            colorMap.put("bg_basic_004", Color.parseColor("#ADE0FF"));
            colorMap.put("bg_basic_005", Color.parseColor("#BDEBFF"));
            colorMap.put("bg_basic_006", Color.parseColor("#BFD1AA"));
            colorMap.put("bg_basic_007", Color.parseColor("#B3DCFF"));
            colorMap.put("bg_basic_008", Color.parseColor("#D1EDE1"));
            colorMap.put("bg_basic_009", Color.parseColor("#C3E0E8"));
        }else if(styleId==R.style.h5){
            colorMap.put("bg_basic_001", Color.parseColor("#EBF0FF"));
            colorMap.put("bg_basic_002", Color.parseColor("#B9C8EB"));
            colorMap.put("bg_basic_003", Color.parseColor("#EBF0FF"));
            colorMap.put("bg_basic_004", Color.parseColor("#EBF0FF"));
            colorMap.put("bg_basic_005", Color.parseColor("#B3DCFF"));
            colorMap.put("bg_basic_006", Color.parseColor("#FFFFFF"));
            colorMap.put("bg_basic_007", Color.parseColor("#C7CFFF"));
            colorMap.put("bg_basic_008", Color.parseColor("#EBF0FF"));
            colorMap.put("bg_basic_009", Color.parseColor("#CCC2F0"));
        }else if(styleId==R.style.h7){
            colorMap.put("bg_basic_001", Color.parseColor("#2B294D"));
            colorMap.put("bg_basic_002", Color.parseColor("#2B294D"));
            colorMap.put("bg_basic_003", Color.parseColor("#2B2966"));
            colorMap.put("bg_basic_004", Color.parseColor("#273559"));
            colorMap.put("bg_basic_005", Color.parseColor("#194C78"));
            colorMap.put("bg_basic_006", Color.parseColor("#46486E"));
            colorMap.put("bg_basic_007", Color.parseColor("#363991"));
            colorMap.put("bg_basic_008", Color.parseColor("#1E264F"));
            colorMap.put("bg_basic_009", Color.parseColor("#4A384F"));
        }
        // For an id that matches no branch, the map contains only the themeId entry.
        return colorMap;
    }
}
