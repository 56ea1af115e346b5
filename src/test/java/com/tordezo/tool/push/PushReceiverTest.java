/*
 * Pushes payloads through PushManager.sendPayload, idles the main looper so the resulting
 * notification is posted, and reads back the intents saved in the notification's content
 * PendingIntent, bottom screen first. The JSON field "type" picks the target: 1 opens a web page,
 * 2 a class (a business class when bizType is 2), 3 booking, and 4 a message above the message
 * centre. Type 7 opens the message centre with message type 4. Text that is not JSON opens home
 * alone, with the text as the title. Each test checks the screen classes and the extras the top
 * screen needs.
 */
package com.tordezo.tool.push;

import static com.tordezo.tool.OneToOneSupport.book;
import static com.tordezo.tool.OneToOneSupport.clearUpcoming;
import static com.tordezo.tool.OneToOneSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.igexin.sdk.PushManager;
import com.tordezo.TestServer;
import com.tordezo.business.activity.BizBookClassInfoActivity;
import com.tordezo.http.entity.MessagesEntity;
import com.tordezo.tool.activity.BookingClassActivity;
import com.tordezo.tool.activity.CourseDetailActivity;
import com.tordezo.tool.activity.MessageCenterActivity;
import com.tordezo.tool.activity.PlainMessageActivity;
import com.tordezo.tool.activity.TabMainActivity;
import com.tordezo.tool.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * A payload pushed through the push service's stand-in becomes a notification whose tap
 * opens the screen of its type, above the home tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    /** Pushes the payload; returns the notification's screens, bottom first. */
    private static List<Intent> push(String payload) {
        PushManager.getInstance().sendPayload(RuntimeEnvironment.getApplication(), payload.getBytes(StandardCharsets.UTF_8));
        // The payload is handled through work posted to the main looper, so the looper is idled
        // before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getSavedIntents returns every intent stored in the PendingIntent, in order, which is
        // what gives the screen stack.
        return Arrays.asList(shadowOf(notification().contentIntent).getSavedIntents());
    }

    private static Notification notification() {
        Application app = RuntimeEnvironment.getApplication();
        // Every test here reads the notification posted with id 0.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static void assertScreens(List<Intent> stack, Class<?>... screens) {
        // The size is compared first, so an extra or missing screen fails before the class names
        // are compared.
        assertEquals(screens.length, stack.size());
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i].getName(), stack.get(i).getComponent().getClassName());
        }
    }

    @Test
    public void classPushOpensThatClassesDetail() throws Exception {
        TestServer.logIn();
        // Upcoming classes are cleared before and after the booking, so the booked class does not
        // leak into other tests. Class 9012 exists so the detail screen has something to load.
        clearUpcoming();
        book("202", "9012", "3112");
        List<Intent> stack = push("{\"type\":2,\"courseId\":9012,\"title\":\"Class tomorrow\",\"content\":\"Ben at 10:00\"}");

        assertScreens(stack, TabMainActivity.class, CourseDetailActivity.class);
        assertEquals("Class tomorrow", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ben at 10:00", notification().extras.getString(Notification.EXTRA_TEXT));
        // The intent taken from the notification is enough by itself to build the detail screen
        // and load its content from the server.
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, stack.get(1)).setup().get();
        waitForText(detail, "Introducing yourself");
        clearUpcoming();
    }

    @Test
    public void businessClassPushOpensTheBusinessClass() {
        List<Intent> stack = push("{\"type\":2,\"bizType\":2,\"courseId\":8001}");

        assertScreens(stack, TabMainActivity.class, BizBookClassInfoActivity.class);
        // The payload's numeric courseId arrives as a long extra, hence 8001L and the long
        // default.
        assertEquals(8001L, stack.get(1).getLongExtra(BizBookClassInfoActivity.EXTRA_CLASS_ID, 0));
    }

    @Test
    public void bookingPushOpensBooking() {
        assertScreens(push("{\"type\":3,\"title\":\"Book now\"}"), TabMainActivity.class, BookingClassActivity.class);
    }

    @Test
    public void messagePushOpensTheMessageInItsCentre() {
        List<Intent> stack = push("{\"type\":4,\"id\":71,\"msg_type\":2,\"title\":\"Spring week\",\"content\":\"Three classes\"}");

        assertScreens(stack, TabMainActivity.class, MessageCenterActivity.class, PlainMessageActivity.class);
        assertEquals(2, stack.get(1).getIntExtra(MessageCenterActivity.EXTRA_MSG_TYPE, 0));
        // The message travels as a serializable extra. Its id is the string "71", although the
        // payload holds a number.
        MessagesEntity.Data message = (MessagesEntity.Data) stack.get(2).getSerializableExtra("data");
        assertEquals("71", message.id);
        assertEquals("Three classes", message.content);
    }

    @Test
    public void webPushOpensItsPage() {
        List<Intent> stack = push("{\"type\":1,\"url\":\"http://127.0.0.1/files/news.html\"}");

        assertScreens(stack, TabMainActivity.class, WebViewActivity.class);
        assertEquals("http://127.0.0.1/files/news.html", stack.get(1).getExtras().getString(WebViewActivity.WEB_URL));
    }

    @Test
    public void plainTextPushOpensHomeWithTheTextAsTitle() {
        // This payload is not JSON.
        assertScreens(push("Your teacher is waiting"), TabMainActivity.class);
        assertEquals("Your teacher is waiting", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void unknownTypeOpensTheMessageCentre() {
        List<Intent> stack = push("{\"type\":7,\"content\":\"Hello\"}");

        assertScreens(stack, TabMainActivity.class, MessageCenterActivity.class);
        // A type the receiver does not route opens the centre with message type 4.
        assertEquals(4, stack.get(1).getIntExtra(MessageCenterActivity.EXTRA_MSG_TYPE, 0));
    }
}
