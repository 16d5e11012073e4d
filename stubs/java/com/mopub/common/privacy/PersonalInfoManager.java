// Stand-in for the MoPub ad SDK's consent manager, which no registry serves: keeps the consent.
package com.mopub.common.privacy;

public class PersonalInfoManager {
    private boolean consentGiven;

    public void grantConsent() {
        consentGiven = true;
    }

    public void revokeConsent() {
        consentGiven = false;
    }

}
