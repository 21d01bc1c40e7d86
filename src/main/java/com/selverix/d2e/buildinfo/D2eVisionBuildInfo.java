package com.selverix.d2e.buildinfo;

import com.selverix.framework.compliance.LicenseConstants;
import com.selverix.framework.compliance.StandardBuildInfo;

//================================================================================
//  Build information of the Document Transform, which LicenseLoader creates by name.
//--------------------------------------------------------------------------------
public class D2eVisionBuildInfo extends StandardBuildInfo {
    public D2eVisionBuildInfo() {
        super(LicenseConstants.PUBLIC_DOCUMENT_TRANSFORM_NAME);
    }
}
