package com.taltevo.rest.activity;

import java.util.List;

/**
 * A page of activities.
 */
public class ListActivitiesResponse {

    private List<ActivityDTO> activities;

    public List<ActivityDTO> getActivities() {
        return activities;
    }
}
