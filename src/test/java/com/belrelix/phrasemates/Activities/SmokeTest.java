package com.belrelix.phrasemates.Activities;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.belrelix.phrasemates.AppTestCase;
import com.belrelix.phrasemates.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTestCase {
    @Test
    public void homeStarts() {
        api.load("{\"users\":[{\"id\":1,\"firstName\":\"Ann\"}],\"translations\":[{\"id\":1,\"author\":1,\"sourcePhrase\":{\"language\":\"eng\",\"text\":\"Good morning\"},\"destinationPhrase\":{\"language\":\"spa\",\"text\":\"Buenos dias\"}}]}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(home.getSupportActionBar());
        assertNotNull(home.findViewById(R.id.nav_fragment));
        AdView ad = home.findViewById(R.id.admob_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ListView list = home.findViewById(R.id.phrase_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
    }
}
