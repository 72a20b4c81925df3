/*
 * Robolectric tests for the launcher activity, with ShadowNatives recording calls into the native
 * layer as strings in calls. A static URL stream handler stands in for the publisher's web server
 * inside the JVM. It answers with the static served string and records the URL and thread of each
 * request. setUp clears the recorded calls, the launcher's dialog and served, and tearDown resets
 * MarketBillingService. Most tests launch through start(), which drains the main looper so work
 * posted during launch has run before the assertions.
 */
package com.rentevo.baseball2011.freemium;

import static android.os.Looper.getMainLooper;
import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import android.app.*;
import android.content.*;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.*;

import com.android.vending.billing.MarketBillingService;
import com.rentevo.baseball2011.ui.BaseBall2011UIControllerView;
import com.rentevo.nexus2.*;
import com.rentevo.nexus2.ui.NexusSound;
import com.tapjoy.TapjoyConnect;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNatives.class)
public class BaseBall2011LauncherTest {

	// The publisher's web server, served inside this JVM: its answer, or null for none.
	static String served;
	static URL asked;
	static Thread askedOn;
	static {
		// The factory can be set only once per JVM, hence the static initializer. Returning null
		// leaves non-http protocols on their default handlers, and the prefix check catches https
		// too.
		URL.setURLStreamHandlerFactory(protocol -> !protocol.startsWith("http") ? null : new URLStreamHandler() {
			protected URLConnection openConnection(URL url) throws UnknownHostException {
				asked = url;
				askedOn = Thread.currentThread();
				// A null served makes every request fail as an unreachable host.
				if (served == null) throw new UnknownHostException(url.getHost());
				return new URLConnection(url) {
					public void connect() {}
					public InputStream getInputStream() { return new ByteArrayInputStream(served.getBytes()); }
				};
			}
		});
	}

	@Before
	public void setUp() {
		ShadowNatives.calls.clear();
		BaseBall2011Launcher.dialog = null;
		served = null;
	}

	@After
	public void tearDown() {
		// Puts the three market flags back after every test, so a test that changes them does not
		// carry over.
		MarketBillingService.set(true, true, false);
	}

	static ActivityController<BaseBall2011Launcher> start() {
		// setup() carries the activity through create, start, resume and making it visible.
		var controller = Robolectric.buildActivity(BaseBall2011Launcher.class).setup();
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void startsTheGame() {
		var launcher = start().get();
		assertSame(launcher, NexusGLActivity.myActivity);
		assertNotNull(launcher.glSurfaceview);
		assertSame(launcher.findViewById(R.id.UIView01), Natives.uiListener);
		assertTrue(launcher.findViewById(R.id.OffersButton).isShown());
		assertTrue(launcher.adLinearLayout.isShown());
	}

	@Test
	public void publisherCheckKeepsEachDocumentOrNull() throws Exception {
		start();
		// With no server answer both documents in the update check are null, and two lines are
		// logged under NexusXmlChecker.
		assertArrayEquals(new String[2], BaseBall2011UIControllerView.updateChecker.get());
		assertEquals(2, ShadowLog.getLogsForTag("NexusXmlChecker").size());
		served = "<ad/>";
		assertArrayEquals(new String[] { "<ad/>" }, new NexusXmlChecker().execute("http://www.publisher.example/ad.php").get());
	}

	@Test
	public void loadsEachSoundAsItsOwnRawResource() {
		var launcher = start().get();
		TreeSet<Integer> numbers = new TreeSet<Integer>(Arrays.asList(39, 200));
		// Expected keys are 39, 200 and 5..80 without 19 and 33..58, so 5..18, 20..32 and 59..80.
		for (int i = 5; i < 81; i++) if (i != 19 && (i < 33 || i > 58)) numbers.add(i);
		assertEquals(numbers, NexusSound.soundPoolMap.keySet());
		numbers.removeAll(Arrays.asList(39, 200));
		for (int i : numbers) {
			// Raw resources are laid out in order from s005, and getSoundGap(i) subtracts the
			// numbers skipped below i. So i - gap + R.raw.s005 must land on the resource named
			// after i, for example s020 for 20.
			assertEquals(String.format("s%03d", i),
					launcher.getResources().getResourceEntryName(i - NexusSound.getSoundGap(i) + R.raw.s005));
		}
	}

	@Test
	public void offerWallAwardsThePublishersPoints() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		TapjoyConnect.getTapjoyConnectInstance(app).finalize();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device42");
		var controller = start();
		served = "120\n";
		controller.get().findViewById(R.id.OffersButton).performClick();
		// The point check runs on pause then resume. The loop then waits up to 500 sleeps of 10 ms
		// for its native call.
		controller.pause().resume();
		for (int i = 0; i < 500 && ShadowNatives.calls.isEmpty(); i++) Thread.sleep(10);
		assertNotSame(Thread.currentThread(), askedOn);
		// The served count 120 reaches the engine as call 35.
		assertEquals(Arrays.asList("35,120"), ShadowNatives.calls);
		assertTrue(asked.toString().endsWith("snuid=device42"));
		served = "error";
		// "error" still returns true, while an HTML page or no server returns false. None of these
		// three reach the engine, so the single call above remains.
		assertTrue(controller.get().getTapjoyGpoint());
		served = "<html>";
		assertFalse(controller.get().getTapjoyGpoint());
		served = null;
		assertFalse(controller.get().getTapjoyGpoint());
		assertEquals(1, ShadowNatives.calls.size());
	}

	@Test
	public void displayAdFillsTheAdLayout() throws Exception {
		ViewGroup layout = start().get().adLinearLayout;
		// Advances looper time 2 s, then sleeps and drains the looper repeatedly, up to 500 times,
		// until the layout has a child.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (int i = 0; i < 500 && layout.getChildCount() == 0; i++) {
			Thread.sleep(10);
			idle();
		}
		ViewGroup.LayoutParams ad = layout.getChildAt(0).getLayoutParams();
		assertTrue(layout.getWidth() > 0);
		// The ad's layout params must match the layout's size exactly.
		assertEquals(layout.getWidth() + "x" + layout.getHeight(), ad.width + "x" + ad.height);
	}

	@Test
	public void giftFlagIsKept() {
		start();
		assertFalse(BaseBall2011Launcher.checkGPointGift());
		BaseBall2011Launcher.saveGPointsGift();
		assertTrue(BaseBall2011Launcher.checkGPointGift());
	}

	static boolean key(BaseBall2011Launcher launcher, int code) {
		// Returns whether the launcher handled the key.
		return launcher.onKeyDown(code, new KeyEvent(ACTION_DOWN, code));
	}

	@Test
	public void volumeKeysAdjustMusicAndBackIsConsumed() {
		var launcher = start().get();
		AudioManager audio = launcher.getSystemService(AudioManager.class);
		// Starting at 5, each volume key moves the music stream one step: up gives 6, down returns
		// to 5.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(key(launcher, KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(key(launcher, KEYCODE_VOLUME_DOWN));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(key(launcher, KEYCODE_BACK));
		// Back is consumed, while an unrelated key such as A is not.
		assertFalse(key(launcher, KEYCODE_A));
	}

	@Test
	public void hardwareKeyboardBlocksTheDpad() {
		var controller = start();
		Configuration config = new Configuration(controller.get().getResources().getConfiguration());
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		// A shown hardware keyboard sends "dpad true" to the engine, and a hidden one sends "dpad
		// false".
		controller.configurationChange(config);
		config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		controller.configurationChange(config);
		assertEquals(Arrays.asList("dpad true", "dpad false"), ShadowNatives.calls);
	}

	@Test
	public void tracksEachPage() {
		// Created only, so the page tracked next happens between create and start.
		var controller = Robolectric.buildActivity(BaseBall2011Launcher.class).create();
		Natives.TrackPageViewDispatch("/MENU");
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance(controller.get());
		controller.start().resume().pause().resume().destroy();
		String sent = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) sent += item.msg + ";";
		// Expected trace: create sends START, the dispatch sends /MENU, the first resume resends
		// it, pause sends PAUSE, the second resume resends /MENU, and destroy sends FINISH and
		// stops. The tracker id is stripped before comparing.
		assertEquals("send /BB2011_START;send /MENU;send /MENU;send /BB2011_PAUSE;send /MENU;send /BB2011_FINISH;stop;",
				sent.replace(" UA-XXXXXXXX-X", ""));
		// Destroying the launcher drops its Tapjoy instance, so a new one is returned.
		assertNotSame(tapjoy, TapjoyConnect.getTapjoyConnectInstance(controller.get()));
	}

	// Billing.

	static void assertAlert(Activity launcher, int messageId) {
		// The latest alert must be showing and carry exactly the given string.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(launcher.getString(messageId), shadowOf(alert).getMessage().toString());
	}

	static BaseBall2011Launcher buy(String productId) {
		var launcher = start().get();
		launcher.pID = productId;
		// The engine sets pID and pIdIndex before asking to buy, so the test does the same.
		launcher.pIdIndex = 2;
		launcher.requestPurchaceIAP();
		// The wait dialog shows at once, before the market answers on the next idle.
		assertTrue(BaseBall2011Launcher.dialog.isShowing());
		idle();
		return launcher;
	}

	@Test
	public void billingCheckAtStartAndLearnMore() {
		// An unreachable market gives cannot_connect_message at start, while a reachable market
		// without billing gives billing_not_supported_message.
		MarketBillingService.set(false, true, false);
		assertAlert(start().get(), R.string.cannot_connect_message);
		MarketBillingService.set(true, false, false);
		Locale.setDefault(Locale.CANADA_FRENCH);
		var launcher = start().get();
		assertAlert(launcher, R.string.billing_not_supported_message);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The help link takes lang and region from the default locale, so CANADA_FRENCH yields fr
		// and ca.
		assertEquals(Uri.parse("http://www.publisher.example/help?lang=fr&region=ca"),
				shadowOf(launcher).getNextStartedActivity().getData());
	}

	@Test
	public void purchaseEndsAsTheMarketSaysAndIsRecorded() {
		var launcher = buy("item01");
		// With the third flag false the market cancels. The failure alert then replaces the wait
		// dialog.
		assertAlert(launcher, R.string.perchase_failed);
		assertFalse(BaseBall2011Launcher.dialog.isShowing());
		MarketBillingService.set(true, true, true);
		launcher.requestPurchaceIAP();
		idle();
		assertAlert(launcher, R.string.perchase_complete);
		// The engine gets the state, 32 and pIdIndex 2, and the history table keeps both attempts
		// in order.
		assertEquals(Arrays.asList("CANCELED,32,2", "PURCHASED,32,2"), ShadowNatives.calls);
		Cursor history = new PurchaseDatabase(launcher).getReadableDatabase()
				.rawQuery("SELECT group_concat(product_id || ' ' || state, ';') FROM history", null);
		history.moveToFirst();
		assertEquals("item01 CANCELED;item01 PURCHASED", history.getString(0));
	}

	@Test
	public void refusedOrUnreachablePurchase() {
		// An empty product id yields RESULT_DEVELOPER_ERROR and closes the dialog.
		var launcher = buy("");
		assertFalse(BaseBall2011Launcher.dialog.isShowing());
		assertEquals(Arrays.asList("RESULT_DEVELOPER_ERROR,32,2"), ShadowNatives.calls);
		MarketBillingService.set(false, true, false);
		launcher.requestPurchaceIAP();
		assertAlert(launcher, R.string.billing_not_supported_message);
	}

	@Test
	public void purchasesAreRestoredOnce() {
		MarketBillingService.set(true, true, true);
		MarketBillingService.purchaseState("item01");
		start();
		// Restored purchases reach the engine with index 0. A second launch sends nothing, so
		// restoration happens only once.
		assertEquals(Arrays.asList("PURCHASED,32,0"), ShadowNatives.calls);
		ShadowNatives.calls.clear();
		start();
		assertTrue(ShadowNatives.calls.isEmpty());
	}
}
