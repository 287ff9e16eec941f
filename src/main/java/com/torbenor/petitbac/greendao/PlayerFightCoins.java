/*
 * Holds one row of PLAYER_FIGHT_COINS: an id that stays null until an insert fills it in, the user
 * id the row belongs to, and a coin count that is null when the column is NULL.
 * PlayerFightCoinsDao reads and writes it through these accessors.
 */
package com.torbenor.petitbac.greendao;

/**
 * A player's coin count as kept on the device.
 */
public class PlayerFightCoins {

    private Long id;
    private String userId;
    private Integer fightCoins;

    public PlayerFightCoins() {
    }

    public PlayerFightCoins(Long id) {
        this.id = id;
    }

    public PlayerFightCoins(Long id, String userId, Integer fightCoins) {
        this.id = id;
        this.userId = userId;
        this.fightCoins = fightCoins;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getFightCoins() {
        return fightCoins;
    }

    public void setFightCoins(Integer fightCoins) {
        this.fightCoins = fightCoins;
    }
}
