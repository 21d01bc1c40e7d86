package com.selverix.es.buildinfo;

import com.selverix.framework.compliance.LicenseConstants;
import com.selverix.framework.compliance.StandardBuildInfo;

//================================================================================
//  Build information of the Process Manager, which LicenseLoader creates by name.
//--------------------------------------------------------------------------------
public class EsBuildInfo extends StandardBuildInfo {
    public EsBuildInfo() {
        super(LicenseConstants.PUBLIC_PROCESS_MANAGER_NAME);
    }
}
