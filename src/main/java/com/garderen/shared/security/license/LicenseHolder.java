/*
 * Serializable, mutable holder for a license string; the value may be null and can be replaced
 * after construction through setLicense.
 */
package com.garderen.shared.security.license;

import java.io.Serializable;

public class LicenseHolder implements Serializable
{

    private String licenseString;

    public LicenseHolder(String licenseString)
    {
        this.licenseString = licenseString;
    }

    public String getLicense()
    {
        return licenseString;
    }

    public void setLicense(String licenseString)
    {
        this.licenseString = licenseString;
    }
}
