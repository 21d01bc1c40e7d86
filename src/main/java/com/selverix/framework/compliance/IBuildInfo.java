package com.selverix.framework.compliance;

//================================================================================
//  The build information of one installed product, as LicenseLoader matches it
//  against the product entries of a license.
//--------------------------------------------------------------------------------
public interface IBuildInfo {
    // The product's name and version, as the report shows it.
    String getBuildName();

    // 'S' for a standard build, 'E' for an evaluation build.
    char getBuildType();

    // 'A' alpha, 'B' beta or 'G' GA.
    char getCodeLevel();

    boolean codeExpires();

    // When the code expires, in milliseconds since the epoch.
    long codeExpiresOn();

    int getMajor();

    int getMinor();
}
