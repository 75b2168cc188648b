package com.taltevo.rest.activity;

public class ActivityDTO {

    private Long postId;
    private String subject;
    /** 1 when the signed-in user has the activity among the favourites. */
    private Byte favoriteFlag;

    public Long getPostId() {
        return postId;
    }

    public String getSubject() {
        return subject;
    }

    public Byte getFavoriteFlag() {
        return favoriteFlag;
    }
}
