package com.torbenor.petitbac.comparators;

import com.torbenor.petitbac.models.HWMMatch;

import java.util.Comparator;
import java.util.Date;

/**
 * Newest first by HWMMatch.getLastUpdatedDate, as the home queries order by updatedAt. Matches
 * with no date yet come last.
 */
public class HWMMatchComparator implements Comparator<HWMMatch> {

    @Override
    public int compare(HWMMatch match1, HWMMatch match2) {
        Date date1 = match1.getUpdatedAt() == null ? null : match1.getLastUpdatedDate();
        Date date2 = match2.getUpdatedAt() == null ? null : match2.getLastUpdatedDate();
        if (date1 == null || date2 == null) {
            return date1 == null ? (date2 == null ? 0 : 1) : -1;
        }
        return date2.compareTo(date1);
    }
}
