package com.selverix.framework.gui.buildinfo;

import com.selverix.framework.compliance.LicenseConstants;
import com.selverix.framework.compliance.StandardBuildInfo;

//================================================================================
//  Build information of the Process Designer, which LicenseLoader creates by name.
//--------------------------------------------------------------------------------
public class DevStudioBuildInfo extends StandardBuildInfo {
    public DevStudioBuildInfo() {
        super(LicenseConstants.PUBLIC_PROCESS_DESIGNER_NAME);
    }
}
