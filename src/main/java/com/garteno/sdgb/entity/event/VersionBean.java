/*
 * Serializable holder for one version URL string, read and written through its getter and setter.
 */
package com.garteno.sdgb.entity.event;

import java.io.Serializable;

public class VersionBean implements Serializable {

    private String versionUrl;

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }
}
