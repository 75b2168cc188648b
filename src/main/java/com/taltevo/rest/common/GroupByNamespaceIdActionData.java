/*
 * Read-only action data for listing groups: a category, search keywords and a private flag.
 * keywords and privateFlag match fields that ListGroupsByNamespaceIdCommand sets.
 */
package com.taltevo.rest.common;

public class GroupByNamespaceIdActionData {

    private Long categoryId;
    private String keywords;
    private Byte privateFlag;

    public Long getCategoryId() {
        return categoryId;
    }

    public String getKeywords() {
        return keywords;
    }

    public Byte getPrivateFlag() {
        return privateFlag;
    }
}
