/*
 * Reply whose typed body is a ListActivitiesResponse, the same page type that the
 * official-activities reply uses.
 */
package com.taltevo.rest.ui.user;

import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ListActivitiesResponse;

public class ListNearbyActivitiesBySceneRestResponse extends RestResponseBase {

    private ListActivitiesResponse response;

    public ListActivitiesResponse getResponse() {
        return response;
    }
}
