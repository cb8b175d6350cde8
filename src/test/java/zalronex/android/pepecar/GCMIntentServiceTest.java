/*
 * Robolectric tests of the GCM path: the device registers with GCM and with the BookingService,
 * the saved id is reused, the device unregisters, and a received message becomes a notification.
 * That notification opens WelcomeActivity with a dialog holding a clickable link. The push service
 * is imitated by handing intents straight to GCMBroadcastReceiver and then running the service
 * intent that it started.
 */
package zalronex.android.pepecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalronex.android.pepecar.TestSupport.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import bookingservice.BookingService;
import zalronex.android.pepecar.activities.WelcomeActivity;
import zalronex.android.pepecar.utils.GlobalVariablesClass;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    private BookingService service;
    private Application application;

    @Before
    public void setUp() throws Exception {
        service = TestSupport.bookingService();
        application = RuntimeEnvironment.getApplication();
        // Cleared before each test so that an id left by an earlier test cannot make the equality
        // checks pass.
        GlobalVariablesClass.deviceID = "";
    }

    /** Runs GCMIntentService on an intent that was started for it. */
    private void deliver(Intent intent) {
        // handleIntent runs the service's work on this thread, so its effects can be checked as
        // soon as the call returns.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    /** Plays the push service: its broadcast reaches the receiver, which hands it to the service. */
    private void push(Intent intent) {
        new GCMBroadcastReceiver().onReceive(application, intent);
        // The receiver only starts the service and does not run it, so the started intent is taken
        // from the shadow application and delivered by hand.
        deliver(shadowOf(application).getNextStartedService());
    }

    @Test
    public void firstStartRegistersTheDeviceAndALaterStartReusesTheId() {
        // A first start with no stored registration id queues a registration intent for
        // GCMIntentService.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent registration = shadowOf(application).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        deliver(registration);

        String id = GCMRegistrar.getRegistrationId(application);
        assertEquals(id, GlobalVariablesClass.deviceID);
        assertTrue(service.devices.containsKey(id));
        assertTrue(GCMRegistrar.isRegisteredOnServer(application));

        // Only the global is cleared and the id stored by GCMRegistrar is kept, so a second start
        // must restore the id without starting the service again.
        GlobalVariablesClass.deviceID = "";
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertNull(shadowOf(application).getNextStartedService());
        assertEquals(id, GlobalVariablesClass.deviceID);

        // An "unregistered" extra on the registration action must drop the id both from the global
        // and from the service's device list.
        push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", application.getPackageName()));
        assertEquals("", GlobalVariablesClass.deviceID);
        assertTrue(!service.devices.containsKey(id));
    }

    @Test
    public void aMessageBecomesANotificationThatOpensItsDialogWithAClickableLink() throws Exception {
        // The message extra is JSON; a type 1 message with a simple_message ends in the plain-text
        // dialog checked below.
        push(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_title", "Spring offer")
                .putExtra("message", "{\"message_type\":1,\"message_title\":\"Spring offer\","
                        + "\"simple_message\":\"Ten per cent off: http://offers.example/spring until May\"}"));

        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Spring offer", shadowOf(notification).getContentText().toString());
        // The content intent holds a stack of intents, and the activity actually opened is the
        // last one.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent open = stack[stack.length - 1];
        assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, open).setup().get();
        // The dialog only appears after work run on the main looper, so the test waits for it
        // instead of expecting it at once.
        waitFor("the message dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        TextView text = (TextView) dialog.findViewById(R.id.errorText);
        // The shown text has extra spaces around the URL, and the URL alone becomes a
        // ClickableSpan.
        assertEquals(" Ten per cent off: http://offers.example/spring  until May", text.getText().toString());

        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // Clicking the span starts an activity whose data is the URL alone, without the
        // surrounding spaces.
        links[0].onClick(text);
        assertEquals("http://offers.example/spring", shadowOf(welcome).getNextStartedActivity().getDataString());

        // Closed with Back during the splash, the screen opens no dialog when the splash ends.
        ShadowAlertDialog.reset();
        WelcomeActivity closed = Robolectric.buildActivity(WelcomeActivity.class, open).setup().get();
        closed.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ViewFlipper flipper = (ViewFlipper) closed.findViewById(R.id.welcome_ViewflipperGeneral);
        // The wait proves the splash ended, which is what makes the missing dialog meaningful.
        waitFor("the end of the splash", () -> flipper.getDisplayedChild() == 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
