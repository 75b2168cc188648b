/*
 * A group with an id, name, description and member count. creatorUid is a primitive long, so
 * unlike the boxed fields it reads 0 rather than null when unset.
 */
package com.taltevo.rest.group;

public class GroupDTO {

    private Long id;
    private String name;
    private String description;
    private Integer memberCount;
    private long creatorUid;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getMemberCount() {
        return memberCount;
    }

    public long getCreatorUid() {
        return creatorUid;
    }
}
