package com.taltevo.rest.activity;

import java.util.List;

/**
 * A page of activities; nextPageAnchor is null on the last page.
 */
public class ListActivitiesResponse {

    private List<ActivityDTO> activities;
    private Long nextPageAnchor;

    public List<ActivityDTO> getActivities() {
        return activities;
    }

    public Long getNextPageAnchor() {
        return nextPageAnchor;
    }
}
