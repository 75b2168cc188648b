/*
 * Command that filters categories by a type number and a parent category id.
 */
package com.taltevo.rest.category;

public class ListCategoriesCommand {

    private Integer type;
    private Long parentId;

    public void setType(Integer type) {
        this.type = type;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
