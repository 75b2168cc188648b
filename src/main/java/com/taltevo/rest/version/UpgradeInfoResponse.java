/*
 * Pairs a target version with a byte force flag describing an offered upgrade, both read-only
 * here.
 */
package com.taltevo.rest.version;

public class UpgradeInfoResponse {

    private VersionDTO targetVersion;
    private byte forceFlag;

    public VersionDTO getTargetVersion() {
        return targetVersion;
    }

    public byte getForceFlag() {
        return forceFlag;
    }
}
