/*
 * Holds one row of PLAYER_IMAGE: an id that stays null until an insert, the user id string the row
 * is stored under, and the raw image bytes. PlayerImageDao maps it to and from the table.
 */
package com.torbenor.petitbac.greendao;

/**
 * One cached player picture: the cache key it is stored under and the image bytes.
 */
public class PlayerImage {

    private Long id;
    private String userId;
    /**
     * The constructor and setter keep the array they are given, and the getter returns that same
     * array, so later changes by a caller are seen here too.
     */
    private byte[] imageData;

    public PlayerImage() {
    }

    public PlayerImage(Long id) {
        this.id = id;
    }

    public PlayerImage(Long id, String userId, byte[] imageData) {
        this.id = id;
        this.userId = userId;
        this.imageData = imageData;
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

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
