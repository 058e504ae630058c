package tz.go.moh.mrcapp;

import tz.go.moh.mrcapp.fragments.DistributionFragment;
import tz.go.moh.mrcapp.fragments.ReviewFragment;
import tz.go.moh.mrcapp.fragments.SettingsFragment;
import tz.go.moh.mrcapp.fragments.SyncFragment;

/**
 * The VEO/MEO's screen: the same toolbar, menu and logout as MainActivity, with buttons for
 * reviewing entries, distribution figures, sync and settings.
 */
public class VeoActivity extends MainActivity {

    /**
     * Replaces the clerk's layout and buttons. activity_veo must also contain main_page_tool_bar,
     * since MainActivity.onCreate looks it up after this.
     */
    @Override
    protected void setUpScreen() {
        setContentView(R.layout.activity_veo);
        showOnClick(R.id.reviewButton, ReviewFragment.class);
        showOnClick(R.id.distributionButton, DistributionFragment.class);
        showOnClick(R.id.syncButton, SyncFragment.class);
        showOnClick(R.id.settingsButton, SettingsFragment.class);
        // Review is the default on a fresh start; a fragment restored after recreation is kept.
        if (getSupportFragmentManager().findFragmentById(R.id.relative_container) == null) {
            displayFragment(ReviewFragment.class);
        }
    }
}
