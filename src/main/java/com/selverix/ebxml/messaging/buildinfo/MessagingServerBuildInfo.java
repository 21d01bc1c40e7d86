package com.selverix.ebxml.messaging.buildinfo;

import com.selverix.framework.compliance.LicenseConstants;
import com.selverix.framework.compliance.StandardBuildInfo;

//================================================================================
//  Build information of the ebXML Messaging, which LicenseLoader creates by name.
//--------------------------------------------------------------------------------
public class MessagingServerBuildInfo extends StandardBuildInfo {
    public MessagingServerBuildInfo() {
        super(LicenseConstants.PUBLIC_EBXML_MESSAGING_NAME);
    }
}
