package com.selverix.transform.buildinfo;

import com.selverix.framework.compliance.LicenseConstants;
import com.selverix.framework.compliance.StandardBuildInfo;

//================================================================================
//  Build information of the Data Transform, which LicenseLoader creates by name.
//--------------------------------------------------------------------------------
public class TransformBuildInfo extends StandardBuildInfo {
    public TransformBuildInfo() {
        super(LicenseConstants.PUBLIC_DATA_TRANSFORM_NAME);
    }
}
