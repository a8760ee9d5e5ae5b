/*
 * Orders ModelShow items by sort-letter string: the two-character marker string first, then "#",
 * then the rest. Equal strings return 0.
 */
package com.pelralia.sanxing.widget;

import com.pelralia.sanxing.domain.ModelShow;

import java.util.Comparator;

public class PinyinSeriesComparator implements Comparator<ModelShow>{

    @Override
    public int compare(ModelShow o1, ModelShow o2) {
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if (o1.getSortLetters().equals("\ufffd\ufffd")) {
            return -1;
        } else if (o2.getSortLetters().equals("\ufffd\ufffd")) {
            return 1;
        } else if(o1.getSortLetters().equals("#")){
            return -1;
        } else if(o2.getSortLetters().equals("#")){
            return 1;
        } else {
            // This is plain String.compareTo, so "B" against "a" is negative because uppercase
            // code points sort lower.
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }

}
