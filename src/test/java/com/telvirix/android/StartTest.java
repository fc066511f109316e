/*
 * Robolectric test of a first start with no stored sport: the launch opens the sport selection
 * screen, whose list holds one row per entry of the sports.json asset, and picking a row stores
 * that sport's name and starts the login screen. It needs no server, so it uses the Robolectric
 * runner directly instead of the shared base class.
 */
package com.telvirix.android;

import android.app.Activity;
import android.widget.ListView;

import com.bridgeathletic.R;
import com.telvirix.android.activities.LoginActivity;
import com.telvirix.android.activities.SelectSportActivity;
import com.telvirix.android.start.Start;
import com.telvirix.android.util.Utils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartListsTheSportsAndThePickOpensLogin() throws Exception {
        Activity activity = Start.launch();
        assertEquals(SelectSportActivity.class, activity.getClass());
        ListView sports = (ListView) activity.findViewById(R.id.sport_list);
        JSONArray json = new JSONArray(Utils.loadJSONFromAsset(activity, "sports.json"));
        assertEquals(json.length(), sports.getAdapter().getCount());

        // performItemClick with no view picks position 1 with id 1; idleMainLooper runs the work
        // the click posted before the stored sport and the started intent are read.
        sports.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(json.getJSONObject(1).getString("name"), BridgeApplication.getApplication().getLastSelectedSport());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
