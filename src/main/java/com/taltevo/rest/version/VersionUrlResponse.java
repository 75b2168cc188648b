/*
 * Holds an info page URL and a download URL, both read-only here.
 */
package com.taltevo.rest.version;

public class VersionUrlResponse {

    private String infoUrl;
    private String downloadUrl;

    public String getInfoUrl() {
        return infoUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
