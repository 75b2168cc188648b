/*
 * Command naming the enterprise to leave; the id can be set and also read back.
 */
package com.taltevo.rest.enterprise;

public class LeaveEnterpriseCommand {

    private Long enterpriseId;

    public Long getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(Long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }
}
