package com.selverix.framework.compliance;

//================================================================================
//  The build information that the products share: a standard GA build of
//  version 1.0 whose code does not expire.
//--------------------------------------------------------------------------------
public class StandardBuildInfo implements IBuildInfo {
    private final String productName;

    protected StandardBuildInfo(String productName) {
        this.productName = productName;
    }

    public String getBuildName() {
        return productName + " 1.0";
    }

    public char getBuildType() {
        return 'S';
    }

    public char getCodeLevel() {
        return 'G';
    }

    public boolean codeExpires() {
        return false;
    }

    public long codeExpiresOn() {
        return -1;
    }

    public int getMajor() {
        return 1;
    }

    public int getMinor() {
        return 0;
    }
}
