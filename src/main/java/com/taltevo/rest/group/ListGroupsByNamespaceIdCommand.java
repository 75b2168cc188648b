/*
 * Command that searches groups in a namespace, narrowed by a community, keywords and a private
 * flag. keywords and privateFlag mirror the fields of GroupByNamespaceIdActionData.
 */
package com.taltevo.rest.group;

public class ListGroupsByNamespaceIdCommand {

    private Integer namespaceId;
    private Long communityId;
    private String keywords;
    private Byte privateFlag;

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setCommunityId(Long communityId) {
        this.communityId = communityId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setPrivateFlag(Byte privateFlag) {
        this.privateFlag = privateFlag;
    }
}
