/*
 * Robolectric tests of where launching the app leads. With no stored login the launcher ends on
 * the login form; with a stored user it ends on MainActivity showing the car page. An "index"
 * extra of 1 opens the same screen on the Mine page. Pressing back on the splash screen and
 * destroying it must leave no activity started, even after delayed main-looper work runs.
 */
package com.jaltato.sijixing;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.jaltato.sijixing.activitys.GuideLoginActivity;
import com.jaltato.sijixing.activitys.MainActivity;
import com.jaltato.sijixing.activitys.SplashActivity;
import com.jaltato.sijixing.db.AppDatabase;
import com.jaltato.sijixing.fragments.CarConditionFragment_new;
import com.jaltato.sijixing.fragments.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

    @Test
    public void withoutLoginTheLauncherShowsTheLoginForm() {
        Activity screen = AppStart.launch();
        assertTrue(screen instanceof GuideLoginActivity);
        // Searches every visible text in the window for the login label rather than one view id.
        assertTrue(AppStart.visibleTexts(screen.getWindow().getDecorView()).contains("登录"));
    }

    @Test
    public void backOnTheSplashLeavesWithoutOpeningTheLoginFormLater() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // The splash is fully torn down before the looper runs, so any start it posted for later
        // must have been dropped.
        splash.pause().stop().destroy();
        // Runs main-looper work due within the next three seconds, when a pending start of the
        // login form would fire.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aStoredLoginOpensTheMainScreenWithItsTwoPages() {
        // Any stored user row is enough to skip the login form.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).updateUser("rider", "17", "t-1", "pw");
        Activity screen = AppStart.launch();
        assertTrue(screen instanceof MainActivity);
        ViewPager pager = screen.findViewById(R.id.main_viewpager);
        assertEquals(0, pager.getCurrentItem());
        // The first fragment registered is the car page.
        assertTrue(((MainActivity) screen).getSupportFragmentManager().getFragments().get(0) instanceof CarConditionFragment_new);

        // A second MainActivity is built straight from an intent with the index extra, not through
        // the launcher.
        Intent mine = new Intent(screen, MainActivity.class).putExtra("index", 1);
        MainActivity second = Robolectric.buildActivity(MainActivity.class, mine).setup().get();
        ViewPager secondPager = second.findViewById(R.id.main_viewpager);
        assertEquals(1, secondPager.getCurrentItem());
        // The Mine fragment is searched for anywhere in the list, not at a fixed position.
        assertTrue(second.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MineFragment));
    }
}
