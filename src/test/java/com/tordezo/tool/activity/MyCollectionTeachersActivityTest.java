/*
 * Checks the three pages of the teachers screen: favourites, bound teachers and all teachers. The
 * test stores teacher "202" as user 10001's only favourite, then waits for each page to fill from
 * its own reply. The helper page finds a page's view by fragment class. The favourite is removed
 * in finally, so other tests on the shared store do not see it.
 */
package com.tordezo.tool.activity;

import static com.tordezo.tool.OneToOneSupport.find;
import static com.tordezo.tool.OneToOneSupport.store;
import static org.junit.Assert.assertNull;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordezo.TestServer;
import com.tordezo.tool.R;
import com.tordezo.tool.fragment.AllTeachersFragment;
import com.tordezo.tool.fragment.BoundTeachersFragment;
import com.tordezo.tool.fragment.FavoritesTeachersFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * My teachers: the favourites, the bound ones (none without a package) and all teachers.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTeachersActivityTest {

    /**
     * Returns the view of the first fragment that is an instance of the given class, or fails the
     * test with the class name if no such page exists.
     */
    private static View page(MyCollectionTeachersActivity screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void favouritesBoundAndAllTeachers() throws Exception {
        TestServer.logIn();
        // mine returns user 10001's teachers object in the store; adding "fav" with the one id
        // "202" makes the favourites reply hold a single teacher.
        JsonObject mine = store().mine("10001", "teachers");
        JsonArray favs = new JsonArray();
        favs.add("202");
        mine.add("fav", favs);
        try {
            MyCollectionTeachersActivity screen = Robolectric.buildActivity(MyCollectionTeachersActivity.class).setup().get();
            // each page fills from its own reply
            TestServer.waitFor(() -> find(page(screen, FavoritesTeachersFragment.class), "Ben") != null);
            // Anna must be absent while Ben is shown, so the favourites page lists only the stored
            // favourite and not all teachers.
            assertNull(find(page(screen, FavoritesTeachersFragment.class), "Anna"));
            TestServer.waitFor(() -> find(page(screen, BoundTeachersFragment.class),
                    screen.getString(R.string.misc4_no_bound_teacher)) != null);

            ((TabLayout) screen.findViewById(R.id.main_tabs)).getTabAt(2).select();
            // Both names must appear on the third tab (index 2), which lists every teacher
            // whatever the favourites hold.
            TestServer.waitFor(() -> find(page(screen, AllTeachersFragment.class), "Anna") != null
                    && find(page(screen, AllTeachersFragment.class), "Ben") != null);
        } finally {
            // Runs even if a wait or assertion fails, so a leftover favourite cannot change later
            // tests.
            mine.remove("fav");
        }
    }
}
