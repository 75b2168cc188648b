package com.taltevo.rest.group;

public class GroupDTO {

    private Long id;
    private String name;
    private long creatorUid;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getCreatorUid() {
        return creatorUid;
    }
}
