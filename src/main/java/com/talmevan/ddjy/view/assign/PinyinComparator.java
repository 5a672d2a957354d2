/*
 * Orders PersonDto entries by their sort-letter string, so sorting a list with it puts starred and
 * "#" groups ahead of lettered ones.
 */
package com.talmevan.ddjy.view.assign;

import com.talmevan.ddjy.model.PersonDto;

import java.util.Comparator;

public class PinyinComparator implements Comparator<PersonDto> {

    // Entries marked "☆" come first, then those marked "#", then the rest by sort letter.
    @Override
    public int compare(PersonDto ld, PersonDto rd) {
        int result = -1;
        // Both sort-letter values must be non-null, or these equals calls throw.
        if (ld.getSortLetters().equals("☆")) {
            result = rd.getSortLetters().equals("☆") ? 0 : -1;
        } else if (rd.getSortLetters().equals("☆")) {
            result = 1;
        } else {
            if (ld.getSortLetters().equals("#")) {
                // Two "#" entries compare as equal.
                result = rd.getSortLetters().equals("#") ? 0 : -1;
            } else if (rd.getSortLetters().equals("#")) {
                result = 1;
            } else {
                // Uses plain String order, so "A" against "C" gives -2.
                result = ld.getSortLetters().compareTo(rd.getSortLetters());
            }
        }
        return result;
    }

}
