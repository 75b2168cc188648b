/*
 * Reply whose typed body is a ListActivitiesResponse: one page of activities plus the anchor for
 * the next page.
 */
package com.taltevo.rest.ui.activity;

import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.ListActivitiesResponse;

public class ListOfficialActivitiesBySceneRestResponse extends RestResponseBase {

    private ListActivitiesResponse response;

    public ListActivitiesResponse getResponse() {
        return response;
    }
}
