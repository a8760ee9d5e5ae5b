/*
 * Orders Brands by sort-letter string: the two-character marker string first, then "#", then the
 * rest by String.compareTo. Equal strings tie.
 */
package com.pelralia.sanxing.widget;

import com.pelralia.sanxing.domain.Brands;

import java.util.Comparator;

public class PinyinBrandComparator implements Comparator<Brands>{

    @Override
    public int compare(Brands o1, Brands o2) {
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
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }

}
