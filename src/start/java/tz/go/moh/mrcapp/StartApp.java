package tz.go.moh.mrcapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import tz.go.moh.mrcapp.stubserver.StubServer;
import tz.go.moh.mrcapp.storages.SharedPrefManager;

/**
 * The README's start command: runs the app with Robolectric as its Android host, against the
 * server stand-in on 127.0.0.1. It saves that address and port as the server setting (as the
 * logo's long-press dialog does), opens the launcher, steps through the intro to the login screen
 * and prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(0, Paths.get(StubServer.SEED));
        // Both values are saved before any screen is built, so a screen that reads the server
        // setting sees this address.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).saveIP("127.0.0.1");
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).savePortNumber(server.port());
        System.out.println("Server stand-in on 127.0.0.1:" + server.port());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.intro_viewpager);
        Set<String> slides = new LinkedHashSet<>();
        Intent next = null;
        // The loop never ends if the intro never starts another activity. Each pass runs the main
        // looper's posted work, reads the titles of the pages the ViewPager currently holds, and
        // presses next once. The LinkedHashSet drops titles seen on earlier passes but keeps
        // first-seen order.
        while (next == null) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                slides.add(((TextView) pager.getChildAt(i).findViewById(R.id.intro_title)).getText().toString());
            }
            intro.findViewById(R.id.intro_next).performClick();
            next = shadowOf(intro).getNextStartedActivity();
        }
        System.out.println("Intro slides: " + String.join(" | ", slides));

        // Passing the intro's intent gives LoginActivity the same extras the real hand-off would.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        Spinner programs = login.findViewById(R.id.program_selector);
        Spinner seasons = login.findViewById(R.id.season_selector);
        // Position 0 is not printed below, so a count under 2 means no program has arrived yet.
        // There are at most 100 passes: 10 s on the looper clock and at least 2 s of real sleep,
        // which lets background threads deliver their replies.
        for (int i = 0; i < 100 && programs.getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println("Login screen: " + ((TextView) login.findViewById(R.id.copyright_textView)).getText());
        // Each selection is followed by an idle, so the season spinner has refilled before it is
        // read; both loops start at 1 and skip each spinner's first item.
        for (int i = 1; i < programs.getCount(); i++) {
            programs.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder names = new StringBuilder();
            for (int j = 1; j < seasons.getCount(); j++) {
                // A separator is added only before the second and later names, so "A, B" has no
                // leading comma.
                names.append(j > 1 ? ", " : "").append(seasons.getItemAtPosition(j));
            }
            System.out.println("Program: " + programs.getItemAtPosition(i) + " -- seasons: " + names);
        }
        server.stop();
    }
}
