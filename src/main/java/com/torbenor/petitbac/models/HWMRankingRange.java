/*
 * Read-only view of a Parse "RankingRange" object, exposing its rankingMin, rankingMax and
 * numberOfUsers integers.
 */
package com.torbenor.petitbac.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.io.Serializable;

@ParseClassName("RankingRange")
public class HWMRankingRange extends ParseObject implements Serializable {
    public int getRankingMin() { return getInt("rankingMin"); }
    public int getRankingMax() { return getInt("rankingMax"); }
    public int getNumberOfUsers() { return getInt("numberOfUsers"); }
}
