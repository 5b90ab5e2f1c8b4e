package com.cyrotro.sahajaupachara;

/**
 * The help screen with the privacy policy as its text.
 */
public class PrivacyPolicyActivity extends HelpActivity {

    @Override
    protected int getTextId() {
        return R.string.privacy_policy_text;
    }
}
