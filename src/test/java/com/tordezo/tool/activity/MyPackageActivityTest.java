/*
 * Checks the package screens for two students. The default student has no package: the package
 * screen and the exclusive tutor screen show the server's refusal as a toast, the tutor link shows
 * a dialog, and a weekday change is refused. Student 13800000003 has a package and an exclusive
 * tutor. The test changes that package's European weekday to Sunday and checks the value on the
 * server and on the package screen. Several steps reset the toasts or the started activities
 * first, so a wait or lookup sees only what the step under test produced.
 */
package com.tordezo.tool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.tordezo.TestServer;
import com.tordezo.http.entity.MyPackageDetailEntity;
import com.tordezo.shop.ShopSupport;
import com.tordezo.tool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A student who bought nothing has no package and no exclusive tutor: the server's refusal
 * shows on each screen, and changing class weekdays is refused too. A student with a package sees
 * it and his exclusive tutor, chooses the European classes' weekday, and the package screen shows
 * the one kept.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPackageActivityTest {

    /**
     * Logs in the default student before each test; the last test then logs in again as the
     * student who owns a package.
     */
    @Before
    public void logIn() throws Exception {
        TestServer.logIn();
    }

    @Test
    public void noPackageIsRefusedAndTheTutorLinkSaysThereIsNone() throws Exception {
        MyPackageActivity pack = Robolectric.buildActivity(MyPackageActivity.class).setup().get();
        // The wait accepts any toast; the assertion then requires it to be the server's refusal
        // text.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("you have no class package yet", ShadowToast.getTextOfLatestToast());

        // With no package, the tutor link shows a dialog that says there is no tutor, instead of
        // starting the tutor screen.
        pack.findViewById(R.id.text_contact_my_tutor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(ShopSupport.find(dialog.getWindow().getDecorView(), pack.getString(R.string.have_no_tutor)));
    }

    @Test
    public void noExclusiveTutorIsRefused() throws Exception {
        Robolectric.buildActivity(MyExclusiveTutorActivity.class).setup().get();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("you have no exclusive tutor yet: one comes with a class package", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changingWeekdaysIsRefused() throws Exception {
        // A package type built by hand, with one European class day a week on weekday "7", stands
        // in for the input the package screen would pass.
        MyPackageDetailEntity.PackageType type = new MyPackageDetailEntity.PackageType();
        type.days_per_week_eu = "1";
        type.weekdays_eu_num.add("7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyMyPackageActivity.class);
        intent.putExtra(ModifyMyPackageActivity.KEY_INPUT, type);
        ModifyMyPackageActivity modify = Robolectric.buildActivity(ModifyMyPackageActivity.class, intent).setup().get();
        TestServer.waitFor(() -> modify.findViewById(R.id.text_commit).isShown());
        // Toasts shown while the screen loaded are cleared, so the wait after the commit click
        // ends only on the commit's own reply.
        ShadowToast.reset();

        modify.findViewById(R.id.text_commit).performClick();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("you have no class package yet", ShadowToast.getTextOfLatestToast());
        // A refused change leaves the screen open so the student can try again.
        assertTrue(!modify.isFinishing());
    }

    @Test
    public void packageShowsAndItsChangedWeekdayIsKept() throws Exception {
        TestServer.logIn("13800000003", "max456");
        MyPackageActivity pack = Robolectric.buildActivity(MyPackageActivity.class).setup().get();
        ShopSupport.waitForText(pack, "Mon, Tue, Wed, Thu, Fri");
        // The days label is the count followed by the unit string, here "5" and the unit, matching
        // five weekdays Mon to Fri.
        assertEquals("5" + pack.getString(R.string.package_tian_unit),
                ((TextView) pack.findViewById(R.id.text_days_ph)).getText().toString());
        // The European weekday is empty before the change below.
        assertEquals("", ((TextView) pack.findViewById(R.id.text_week_eu)).getText().toString());
        // Earlier starts are cleared so nextStarted returns the screens opened by the clicks that
        // follow.
        ShopSupport.clearStarted();

        pack.findViewById(R.id.text_contact_my_tutor).performClick();
        MyExclusiveTutorActivity tutor = Robolectric.buildActivity(MyExclusiveTutorActivity.class,
                ShopSupport.nextStarted(MyExclusiveTutorActivity.class)).setup().get();
        ShopSupport.waitForText(tutor, "Cathy");
        assertEquals("13800000002", ((TextView) tutor.findViewById(R.id.tv_tutor_phone_num)).getText().toString());
        assertEquals("Mon-Fri 9:00-21:00", ((TextView) tutor.findViewById(R.id.tv_tutor_work_day)).getText().toString());

        pack.findViewById(R.id.container_euro_class_time).performClick();
        ModifyMyPackageActivity modify = Robolectric.buildActivity(ModifyMyPackageActivity.class,
                ShopSupport.nextStarted(ModifyMyPackageActivity.class)).setup().get();
        TestServer.waitFor(() -> modify.findViewById(R.id.text_commit).isShown());
        // Sunday, the week's last day, is never past
        modify.findViewById(R.id.container_7).performClick();
        modify.findViewById(R.id.text_commit).performClick();
        // The screen closes itself after a successful save, so the wait ends only once the save
        // succeeded.
        TestServer.waitFor(modify::isFinishing);

        assertEquals(modify.getString(R.string.save_my_package_ok), ShadowToast.getTextOfLatestToast());
        // The server's copy of the package now holds the single chosen weekday as the JSON array
        // ["7"].
        assertEquals("[\"7\"]", TestServer.get().student("13800000003").getAsJsonObject("combo").get("weekdays_eu_num").toString());
        // The package screen, still open, refreshes its European weekday to "Sun" once the change
        // is saved.
        TestServer.waitFor(() -> "Sun".equals(((TextView) pack.findViewById(R.id.text_week_eu)).getText().toString()));
    }
}
