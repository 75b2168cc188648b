/*
 * One page of service alliance entries together with the anchor for fetching the next page.
 */
package com.taltevo.rest.yellowPage;

import java.util.List;

public class ServiceAllianceListResponse {

    /**
     * Boxed, so a null anchor stays distinct from zero.
     */
    private Long nextPageAnchor;
    private List<ServiceAllianceDTO> dtos;

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }

    public List<ServiceAllianceDTO> getDtos() {
        return dtos;
    }
}
