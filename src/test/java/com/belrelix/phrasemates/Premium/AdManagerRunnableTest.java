/*
 * Builds the home screen, hides its ad view, then runs an AdManagerRunnable on a fresh thread and
 * checks that the ad ends up visible with no exception thrown on that thread.
 */
package com.belrelix.phrasemates.Premium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.belrelix.phrasemates.Activities.HomeActivity;
import com.belrelix.phrasemates.AppTestCase;
import com.belrelix.phrasemates.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The delayed ad decision, run on its own thread as it is meant to. */
public class AdManagerRunnableTest extends AppTestCase {

    @Test
    public void showsTheAdFromABackgroundThread() throws Exception {
        onboarded();
        AdView ad = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.admob_ad);
        ad.setVisibility(View.GONE);
        List<Throwable> errors = new ArrayList<>();
        Thread thread = new Thread(new AdManagerRunnable(new AdManager(), ad));
        // An exception on another thread would not fail the test by itself, so the handler
        // collects it for the assertion below.
        thread.setUncaughtExceptionHandler((t, e) -> errors.add(e));
        thread.start();
        thread.join();
        // Runs the tasks queued on the main looper, so a visibility change posted there from the
        // thread has taken effect before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Comparing against an empty list puts any collected exception into the failure message.
        assertEquals(new ArrayList<Throwable>(), errors);
        assertEquals(View.VISIBLE, ad.getVisibility());
    }
}
