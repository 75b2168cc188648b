/*
 * Holds a three-part version number as mutable major, minor and revision integers, each with a
 * getter and setter.
 */
package com.taltevo.rest.version;

public class VersionDTO {

    /**
     * Primitive fields default to 0, so a VersionDTO that is never set reads as 0.0.0.
     */
    private int major;
    private int minor;
    private int revision;

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }
}
