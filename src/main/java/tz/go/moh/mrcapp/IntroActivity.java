/*
 * Runs the intro walkthrough. onCreate builds three slides and gives them to an
 * IntroViewPagerAdapter. The single button either moves the pager forward or, on the final slide,
 * starts LoginActivity and finishes this activity.
 */
package tz.go.moh.mrcapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import tz.go.moh.mrcapp.adapters.IntroViewPagerAdapter;
import tz.go.moh.mrcapp.models.ScreenItem;

/**
 * Launcher: shows the intro slides in a ViewPager; the button steps through them and, on the
 * last one, opens the login screen.
 */
public class IntroActivity extends AppCompatActivity {

    ViewPager screenPager;
    Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // The order of adds is the order the slides appear. The button's last-slide test reads
        // mList.size(), so adding or removing a slide needs no other change.
        final List<ScreenItem> mList = new ArrayList<>();
        mList.add(new ScreenItem("Register Households", "Data clerks register each household and its members.", R.drawable.intro_register));
        mList.add(new ScreenItem("Review Entries", "VEO/MEO officers confirm or deny the registered households.", R.drawable.intro_review));
        mList.add(new ScreenItem("Issue Nets", "Reviewed households receive their nets, and all data syncs with the server.", R.drawable.intro_issue));

        screenPager = findViewById(R.id.intro_viewpager);
        screenPager.setAdapter(new IntroViewPagerAdapter(this, mList));

        nextButton = findViewById(R.id.intro_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with three slides: a click at position 0 or 1 moves to 1 or 2. At
                // position 2, the test 2 < 2 is false, so the login screen opens instead.
                int position = screenPager.getCurrentItem();
                if (position < mList.size() - 1) {
                    screenPager.setCurrentItem(position + 1);
                } else {
                    startActivity(new Intent(IntroActivity.this, LoginActivity.class));
                    // finish removes the intro from the back stack, so Back from the login screen
                    // does not bring the slides back.
                    finish();
                }
            }
        });
    }
}
