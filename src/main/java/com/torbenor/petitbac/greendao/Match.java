/*
 * Plain entity row holding a database id plus a match id, the id of the current set and that set's
 * answers, all as strings except the id. HWMGreenDaoManager looks rows up by the match id and set
 * id pair and rewrites only the answers.
 */
package com.torbenor.petitbac.greendao;

public class Match {

    private Long id;
    private String matchId;
    private String currentSetId;
    /**
     * Kept as one opaque string; nothing in this class parses it.
     */
    private String currentSetAnswers;

    public Match() {
    }

    /**
     * The other three fields stay null with this constructor.
     */
    public Match(Long id) {
        this.id = id;
    }

    public Match(Long id, String matchId, String currentSetId, String currentSetAnswers) {
        this.id = id;
        this.matchId = matchId;
        this.currentSetId = currentSetId;
        this.currentSetAnswers = currentSetAnswers;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getCurrentSetId() {
        return currentSetId;
    }

    public void setCurrentSetId(String currentSetId) {
        this.currentSetId = currentSetId;
    }

    public String getCurrentSetAnswers() {
        return currentSetAnswers;
    }

    public void setCurrentSetAnswers(String currentSetAnswers) {
        this.currentSetAnswers = currentSetAnswers;
    }

}
