package com.taltevo.rest.activity;

public class ActivityDTO {

    private Long postId;

    public Long getPostId() {
        return postId;
    }
}
