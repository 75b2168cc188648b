/*
 * Builds a paged list query for service alliance enterprises from owner, parent, category and type
 * filters plus a page anchor.
 */
package com.taltevo.rest.yellowPage;

public class GetServiceAllianceEnterpriseListCommand {

    /**
     * Boxed Long fields stay null until set, so an unset filter is distinct from zero.
     */
    private Long ownerId;
    private String ownerType;
    private Long parentId;
    private Long categoryId;
    private Long type;
    /**
     * The anchor is the one field with both getter and setter; ServiceAllianceListResponse carries
     * a nextPageAnchor of the same Long type.
     */
    private Long nextPageAnchor;

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }

    public void setNextPageAnchor(Long nextPageAnchor) {
        this.nextPageAnchor = nextPageAnchor;
    }
}
