/*
 * Robolectric tests of device-level paths: storing the device location through LocationService,
 * Facebook sign-in from WelcomeActivity, and GCM pushes turned into notifications. setUp resets
 * StandIn and the Facebook test account and keeps the shadow location manager, so each test sets
 * its own providers and last known location. Welcome starts LocationService only while no latitude
 * is stored. Robolectric only records services that are started, so the tests build and run each
 * recorded service themselves.
 */
package com.torletec.zing;

import static com.torletec.zing.StandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.facebook.AccessToken;
import com.facebook.FacebookTestAccount;
import com.torletec.zing.activity.MainActivity;
import com.torletec.zing.activity.WelcomeActivity;
import com.torletec.zing.fragment.FragmentNotification;
import com.torletec.zing.service.GcmMessageHandler;
import com.torletec.zing.service.LocationService;
import com.torletec.zing.util.AppPreferences;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** Device: Facebook sign-in, push notification, device location. */
@RunWith(ZingTestRunner.class)
public class DeviceTest {

	private Application app;
	/**
	 * Shadow of the system LocationManager; setLastKnownLocation, setProviderEnabled and
	 * simulateLocation control what LocationService sees.
	 */
	private ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		StandIn.fresh();
		FacebookTestAccount.clearAccount();
		app = RuntimeEnvironment.getApplication();
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * Stamps the location with the current wall-clock time and sets only the provider, latitude
	 * and longitude. Values such as 40.5, -75.25, 51.5 and -0.125 are exact in binary, so their
	 * decimal text comes back digit for digit.
	 */
	private static Location location(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Runs the service started last (Robolectric records it) and returns it. */
	private LocationService runStartedLocationService() {
		// getNextStartedService removes the recorded intent, so a second call returns only a
		// service started after this one.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		// create() runs onCreate and startCommand(0, 1) runs onStartCommand with no flags and
		// start id 1.
		return Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
	}

	/** Opens Welcome on a device at 40.5, -75.25 and waits for its location and GCM token. */
	private WelcomeActivity openWelcome() throws Exception {
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 40.5, -75.25));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		if (AppPreferences.getInstance().getLatitude().equals("")) {
			runStartedLocationService();
		}
		until(() -> !AppPreferences.getInstance().getDeviceToken().equals(""));
		return welcome;
	}

	@Test
	public void welcomeStoresTheDeviceLocationThroughLocationService() throws Exception {
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 40.5, -75.25));
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		LocationService service = runStartedLocationService();

		assertEquals("40.5", AppPreferences.getInstance().getLatitude());
		assertEquals("-75.25", AppPreferences.getInstance().getLongitude());
		// After storing the location, the service stops itself.
		assertTrue(shadowOf(service).isStoppedBySelf());

		// Once stored, Welcome starts no second service.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The first started intent was already taken, so null here means the second Welcome
		// started no service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void locationServiceStopsWithNoProviderOrWaitsForOneFreshFix() throws Exception {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		LocationService none = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(none).isStoppedBySelf());
		assertEquals("", AppPreferences.getInstance().getLatitude());

		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
		assertFalse(shadowOf(service).isStoppedBySelf());
		assertEquals("", AppPreferences.getInstance().getLatitude());

		locations.simulateLocation(location(LocationManager.GPS_PROVIDER, 51.5, -0.125));
		StandIn.settle();
		assertEquals("51.5", AppPreferences.getInstance().getLatitude());
		assertEquals("-0.125", AppPreferences.getInstance().getLongitude());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Signs in with the Facebook button; returns the sign-in's access token. */
	private String facebookSignIn() throws Exception {
		WelcomeActivity welcome = openWelcome();
		welcome.findViewById(R.id.btnLoginFb).performClick();
		String token = AccessToken.getCurrentAccessToken().getToken();
		until(() -> welcome.isFinishing());
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return token;
	}

	@Test
	public void facebookAccountSignsInAndIsFoundAgainNextTime() throws Exception {
		// The arguments are the Facebook id, name, e-mail and gender that the login hands back.
		FacebookTestAccount.setAccount("fb-1001", "Carla Facebook", "carla@example.com", "female");
		String token = facebookSignIn();

		AppPreferences prefs = AppPreferences.getInstance();
		assertTrue(prefs.isUserLoggedIn());
		// A Facebook login stores user type 1, stores gender "female" as "1", and builds the
		// picture address from the Facebook id.
		assertEquals(1, prefs.getUserType());
		assertEquals("Carla Facebook", prefs.getUserFullName());
		assertEquals("carla@example.com", prefs.getUserEmail());
		assertEquals("1", prefs.getUserGender());
		assertEquals("http://graph.facebook.com/fb-1001/picture?type=large", prefs.getUserProfilePic());
		String userId = prefs.getUserId();
		assertFalse(userId.isEmpty());
		assertFalse(backend.Backend.plainCalls.contains("user-social-login"));
		// The chat account is the user's own: the server's user id, the sign-in's token.
		Map<String, ?> chat = app.getSharedPreferences("applozic_user", Context.MODE_PRIVATE).getAll();
		assertEquals(userId, chat.get("userId"));
		assertEquals(token, chat.get("password"));

		// Clearing the app's preferences logs out locally, so the second sign-in runs the whole
		// flow again; getting back the same user id shows the server matched the existing account
		// instead of creating another.
		prefs.getsharedprefernce().edit().clear().commit();
		facebookSignIn();
		assertEquals(userId, AppPreferences.getInstance().getUserId());
	}

	@Test
	public void facebookNeedsLocationAndTokenAndStaysOnCancel() throws Exception {
		FacebookTestAccount.setAccount("fb-1001", "Carla Facebook", "carla@example.com", "female");
		// Built without openWelcome, so no location is stored and no device token is awaited; the
		// button then shows the alert_exception alert.
		WelcomeActivity bare = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		bare.findViewById(R.id.btnLoginFb).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(bare.getString(R.string.alert_exception), shadowOf(alert).getMessage().toString());
		alert.dismiss();

		// With no test account set, the Facebook login returns nothing, and the test expects
		// Welcome to stay, start nothing and leave the user logged out.
		FacebookTestAccount.clearAccount();
		WelcomeActivity welcome = openWelcome();
		welcome.findViewById(R.id.btnLoginFb).performClick();
		StandIn.settle();
		assertFalse(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertFalse(AppPreferences.getInstance().isUserLoggedIn());
	}

	/** Delivers a GCM push to the app's receiver and runs the handler service it starts. */
	private void push(String message) throws InterruptedException {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
		gcm.addCategory(app.getPackageName());
		gcm.setPackage(app.getPackageName());
		gcm.putExtra("message", message);
		app.sendBroadcast(gcm);
		StandIn.settle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmMessageHandler.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GcmMessageHandler.class, started).create().handleIntent();
	}

	@Test
	public void pushIsDroppedWhenLoggedOutAndOtherwiseNotifiesAndOpensTheNotificationTab() throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push("{\"msg\":\"Bert likes you\"}");
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

		// Both a user id and the logged-in flag are set before the second push; the first push,
		// sent with neither, posted no notification.
		AppPreferences.getInstance().setUserId("1");
		AppPreferences.getInstance().setUserLoggedIn(true);
		push("{\"msg\":\"Bert likes you\"}");
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Bert likes you", shadowOf(shown.get(0)).getContentText().toString());

		// getSavedIntent returns the intent wrapped in the notification's PendingIntent, which is
		// used to start MainActivity as a tap would.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		StandIn.settle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentNotification);
	}
}
