// Stand-in for the Helpshift SDK's support screen: a plain activity started by Support's show
// calls; its Intent carries the screen, the config map (a HashMap) and the FAQ section id.
// Destroying it ends the support session.
package com.helpshift.support;

import android.app.Activity;

public class SupportActivity extends Activity {
    public static final String EXTRA_SCREEN = "helpshift.screen";
    public static final String EXTRA_CONFIG = "helpshift.config";
    public static final String EXTRA_SECTION_ID = "helpshift.sectionId";
    public static final String SCREEN_CONVERSATION = "conversation";
    public static final String SCREEN_FAQS = "faqs";
    public static final String SCREEN_FAQ_SECTION = "faqSection";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Support.endSession();
    }
}
