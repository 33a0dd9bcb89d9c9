package library.sdk.privacy;

import android.content.Context;

/** Stand-in for the privacy library that lets third-party SDKs start once the user consents. */
public final class PrivacyConsentManager {

    private static final PrivacyConsentManager INSTANCE = new PrivacyConsentManager();

    private PrivacyConsentManager() {}

    public static PrivacyConsentManager getInstance() {
        return INSTANCE;
    }

    /** The stand-in SDKs collect nothing, so there is nothing to start. */
    public void init(Context context) {}
}
