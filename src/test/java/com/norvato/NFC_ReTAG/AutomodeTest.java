/*
 * Robolectric tests of automode and the NFC screens that feed it. Helpers store tags, with cycles
 * of action rows, in the app's database, then start automode with a scanned UID or an NDEF intent.
 * Tests read back toasts, started intents, the stats and the log rows. Each activity is built and
 * set up in the test, and the main looper is idled so posted work runs before asserting. Actions
 * run on other threads are polled with EditTest.await.
 */
package com.norvato.NFC_ReTAG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norvato.NFC_ReTAG.EditTest.await;
import static com.norvato.NFC_ReTAG.TriggerTest.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** automode runs a tag's actions; the receivers hand tags to it; info shows the run. */
@RunWith(RobolectricTestRunner.class)
public class AutomodeTest {
	/** The banner is static: a fresh process holds none from an earlier test's screen. */
	@Before
	public void freshProcess() {
		NFC_ReTAG.bannerAd = null;
	}

	/** A tag stored as TagEdit and liste store it; each array is one cycle of code/parameter pairs. */
	static long storeTag(String uid, String[]... cycles) {
		TAGDBAdapter db = new TAGDBAdapter(app());
		db.openDatabase();
		long id = db.insertTag(0, "Desk", uid);
		db.insertTagStats(id);
		// incrementCycles runs once for each cycle after the first, with c = 1, 2, and so on.
		for (int c = 1; c < cycles.length; c++) db.incrementCycles(id, c);
		// Rows are read in pairs, so each array must hold an even count; the row of array c gets
		// cycle number c + 1.
		for (int c = 0; c < cycles.length; c++)
			for (int i = 0; i < cycles[c].length; i += 2)
				db.insertActivity(cycles[c][i], id, cycles[c][i + 1], "p", c + 1);
		// Clears earlier toasts, so counts and latest-toast checks see only the scans that follow.
		ShadowToast.reset();
		return id;
	}

	static void pref(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, value).commit();
	}

	static automode automode(Intent intent) {
		automode run = Robolectric.buildActivity(automode.class, intent).setup().get();
		// setup drives create, start and resume; idling then runs what automode posted, such as
		// its toasts, before the caller asserts.
		ShadowLooper.idleMainLooper();
		return run;
	}

	static automode scan(String uid) {
		return automode(new Intent(app(), automode.class).putExtra("UID", uid));
	}

	static List<Intent> started() {
		List<Intent> all = new ArrayList<>();
		// Drains the queue: each getNextStartedActivity call removes the intent it returns, so a
		// second call gives an empty list.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) all.add(i);
		return all;
	}

	static Cursor stats(long id) {
		return app().getContentResolver().query(Uri.withAppendedPath(TagDB_Provider.smallTagUri, String.valueOf(id)),
				new String[]{"next_cycle", "curr_cycle", "number_of_scans"}, null, null, null);
	}

	/** The tag that an NFC discovery intent carries, with the ids that the device puts in it. */
	static Intent discovered(String action, byte[] id, int... techs) {
		// The extras array has one entry per technology, matching the length of techs.
		Tag tag = Tag.createMockTag(id, techs, new Bundle[techs.length], 1L);
		return new Intent(action).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id);
	}

	/** An activity tag as Write_ActivityTag writes it: external record nfc_retag:tag, "code°param°...". */
	static Intent activityTag(String payload, int... techs) {
		NdefRecord record = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, "nfc_retag:tag".getBytes(StandardCharsets.UTF_8),
				new byte[0], payload.getBytes(StandardCharsets.UTF_8));
		// The id bytes 04 11 come back as UID "1104" for most tags and as "0411" for MIFARE
		// Classic, as parametersTakeTheScannedTagsPlaceholders checks.
		Intent intent = discovered(NfcAdapter.ACTION_NDEF_DISCOVERED, new byte[]{0x04, 0x11}, techs);
		intent.setData(Uri.parse("vnd.android.nfc://ext/nfc_retag:tag"));
		return intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(record)});
	}

	static boolean routes(Intent intent, Class<?> screen) {
		// setPackage narrows resolution to this app's own manifest filters; it also changes the
		// passed intent.
		for (ResolveInfo info : app().getPackageManager().queryIntentActivities(intent.setPackage(app().getPackageName()), 0))
			if (info.activityInfo.name.equals(screen.getName())) return true;
		return false;
	}

	@Test
	public void automodeRunsTheCurrentCycleInOrderMovesTheCounterAndLogs() {
		pref("enable_log", true);
		// Cycle 1 holds a toast and music volume 50; cycle 2 holds a second toast.
		long id = storeTag("A1B2", new String[]{"13", "Hello", "18", "50"}, new String[]{"13", "Later"});
		automode run = scan("A1B2");
		// Two toasts: "Hello" and the volume action's report, which starts with the old stream
		// level.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("Hello"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.old_stream_level)));
		AudioManager audio = app().getSystemService(AudioManager.class);
		// Parameter 50 gives half the maximum, compared here after integer division.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(run.isFinishing());
		Cursor stats = stats(id);
		assertEquals(2, stats.getInt(0));
		assertEquals(1, stats.getInt(1));
		assertEquals(2, stats.getInt(2));
		// One log row is written for the scan, since enable_log was set first; it carries the tag
		// title and cycle 1.
		Cursor log = app().getContentResolver().query(TagDB_Provider.logTableUri,
				new String[]{"b._id", "log_timestamp", "title", "log_cycle", "uid"}, null, null, null);
		assertEquals(1, log.getCount());
		assertEquals("Desk", log.getString(2));
		assertEquals(1, log.getInt(3));
		// the next scan runs the second cycle and the counter wraps to the first
		scan("A1B2");
		assertEquals("Later", ShadowToast.getTextOfLatestToast());
		// With two cycles, next_cycle goes to 2 after the first scan and back to 1 after the
		// second, while curr_cycle names the cycle just run.
		assertEquals(1, stats(id).getInt(0));
		assertEquals(2, stats(id).getInt(1));
	}

	@Test
	public void storedRowsRunByLabelOrCodeAndATagWithoutActionsSaysSo() {
		// The action is stored under its label string, not its numeric code, and still runs.
		storeTag("L1", new String[]{app().getString(R.string.activity_toast), "By label"});
		// No cycles means no action rows, so the scan shows the template-faulty message.
		storeTag("E1");
		scan("L1");
		assertEquals("By label", ShadowToast.getTextOfLatestToast());
		scan("E1");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.template) + app().getString(R.string.faulty)));
	}

	@Test
	public void aUidWithoutStoredRowsEndsAutomodeWithOk() {
		storeTag("K1", new String[]{"13", "Known"});
		// "0201" matches no stored tag, so automode finishes with RESULT_OK and shows no toast.
		automode run = scan("0201");
		assertTrue(run.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(run).getResultCode());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void parametersTakeTheScannedTagsPlaceholders() {
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		storeTag("P1A2", new String[]{"13", "[%UID]/[%CYC]/[%UID_M]/[%AID]"});
		scan("P1A2");
		// Worked: [%UID] gives P1A2, [%CYC] gives 1, [%UID_M] swaps the byte pairs to A2P1, and
		// [%AID] gives the ANDROID_ID.
		assertEquals("P1A2/1/A2P1/device1", ShadowToast.getTextOfLatestToast());
		readActivityTag("13°[%UID] [%RID]");
		// An activity tag has no stored row, so [%RID] becomes "NO RID".
		assertEquals("1104 NO RID", ShadowToast.getTextOfLatestToast());
		readActivityTag("13°[%UID]", TagTechnology.MIFARE_CLASSIC);
		assertEquals("0411", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ringerModeNeedsPolicyAccess() {
		AudioManager audio = app().getSystemService(AudioManager.class);
		storeTag("R1", new String[]{"7", "0"});
		scan("R1");
		// Without notification policy access, code 7 opens the access settings and leaves the
		// ringer normal; once access is granted, parameter 0 sets silent.
		assertEquals("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS", shadowOf(app()).getNextStartedActivity().getAction());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		shadowOf(app().getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
		scan("R1");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	@Test
	public void threadedActionsReachTheDevice() throws Exception {
		// Port 0 lets the system choose a free port, read back through getAddress to build the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "pong".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			WifiManager wifi = app().getSystemService(WifiManager.class);
			wifi.setWifiEnabled(true);
			storeTag("T1", new String[]{"3", "example.com", "5", "0", "36", "org.example/#/org.example.Main",
					"54", "1http://localhost:" + server.getAddress().getPort() + "/ping"});
			scan("T1");
			await(() -> ShadowToast.showedToast("HTTP GET (200): pong"));
			assertFalse(wifi.isWifiEnabled());
			List<Intent> started = new ArrayList<>();
			// The actions run off the main thread, so started intents are gathered until both
			// arrive.
			await(() -> { started.addAll(started()); return started.size() == 2; });
			List<String> seen = new ArrayList<>();
			// The URL action is matched by its data, the launch by its component class.
			for (Intent i : started) seen.add(i.getData() != null ? i.getData().toString() : i.getComponent().getClassName());
			assertTrue(seen.contains("http://example.com"));
			assertTrue(seen.contains("org.example.Main"));
			// a wifi action stored with its short label: "WiFi" turns it on, "WiFi off" turns it off
			storeTag("T2", new String[]{"5", app().getString(R.string.action_network_wifi_short)});
			scan("T2");
			await(wifi::isWifiEnabled);
			storeTag("T3", new String[]{"5", app().getString(R.string.action_network_wifiOFF_short)});
			scan("T3");
			await(() -> !wifi.isWifiEnabled());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void threadedActionsReportBadParameters() throws Exception {
		String error = app().getString(R.string.parameter_error);
		// Each parameter is bad for its code: wifi "x", alarm 99:99, timer 0, an unknown package,
		// an unresolvable activity, and a content URI nothing opens.
		storeTag("B1", new String[]{"5", "x", "23", "99:99", "24", "0", "9", "no.such.app",
				"36", "org.example/#/org.example.Main", "52", "content://media/1"});
		// With checkActivities on, starting an unresolvable activity throws, so the launch
		// failures show as toasts.
		shadowOf(app()).checkActivities(true);
		scan("B1");
		await(() -> ShadowToast.showedToast(app().getString(R.string.wifi) + ": " + error));
		await(() -> ShadowToast.showedToast(app().getString(R.string.set_alarm) + ": " + error));
		await(() -> ShadowToast.showedToast(app().getString(R.string.set_timer) + ": " + error));
		await(() -> ShadowToast.showedToast(app().getString(R.string.error_launch_app) + " (no.such.app)"));
		await(() -> ShadowToast.showedToast(app().getString(R.string.error_launch_app) + " (org.example/#/org.example.Main)"));
		await(() -> ShadowToast.showedToast("ReTag " + app().getString(R.string.open_media)
				+ ": No app could handle the request! Please try content from the AUDIO, VIDEO or IMAGE FOLDER!"));
	}

	@Test
	public void infoScreensShowWhatRanAndCloseAfterTenSeconds() throws Exception {
		// With pop-ups not muted, automode opens the info screen after the run.
		pref("mute_pop_up", false);
		storeTag("I1", new String[]{"13", "Hi", "18", "30"});
		scan("I1");
		Intent shown = shadowOf(app()).getNextStartedActivity();
		assertEquals(info.class.getName(), shown.getComponent().getClassName());
		long start = System.currentTimeMillis();
		ActivityController<info> controller = Robolectric.buildActivity(info.class, shown).setup();
		info screen = controller.get();
		assertFalse(screen.isFinishing());
		ListView list = screen.view;
		// One list row per action of the cycle run, here a toast and a volume.
		assertEquals(2, list.getAdapter().getCount());
		String first = StartTest.texts(list.getAdapter().getView(0, null, list)).toString();
		assertTrue(first, first.contains(screen.titles[13]) && first.contains("Hi"));
		// a new intent for another tag shows that tag's rows; a screen opened without extras closes cleanly
		long other = storeTag("I2", new String[]{"13", "Other"});
		Thread firstFinish = screen.finishThread;
		// A new intent with another ROWID reloads the list to that tag's single row.
		controller.pause().newIntent(new Intent(shown).putExtra("ROWID", (int) other)).resume();
		assertEquals(1, list.getAdapter().getCount());
		// Opened without extras, the screen must set up and be destroyed without throwing.
		Robolectric.buildActivity(info.class).setup().destroy();

		readActivityTag("13°Beamed");
		Intent beamed = null;
		for (Intent i : started()) if (i.getComponent().getClassName().equals(info_activitytag.class.getName())) beamed = i;
		info_activitytag tagScreen = Robolectric.buildActivity(info_activitytag.class, beamed).setup().get();
		assertFalse(tagScreen.isFinishing());
		assertEquals(1, tagScreen.listView.getAdapter().getCount());

		// their threads wait 10 real seconds (the app's own clock); both run at once, bounded here
		firstFinish.join(30000);
		screen.finishThread.join(30000);
		tagScreen.thread2.join(30000);
		// Three joins of up to 30 s each, then a check that at least 10000 ms of real time passed.
		assertTrue(System.currentTimeMillis() - start >= 10000);
		assertTrue(screen.isFinishing() && tagScreen.isFinishing());
	}

	@Test
	public void receiverHandsAKnownTagToAutomode() {
		assertTrue(routes(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED), NFC_ReTAG_receiver.class));
		storeTag("0201", new String[]{"13", "Known"});
		NFC_ReTAG_receiver receiver = Robolectric.buildActivity(NFC_ReTAG_receiver.class,
				discovered(NfcAdapter.ACTION_TECH_DISCOVERED, new byte[]{0x01, 0x02})).setup().get();
		// The receiver starts automode for a result and finishes when RESULT_OK comes back.
		Intent handed = shadowOf(receiver).getNextStartedActivityForResult().intent;
		assertEquals("0201", handed.getStringExtra("UID"));
		automode(handed);
		assertEquals("Known", ShadowToast.getTextOfLatestToast());
		shadowOf(receiver).receiveResult(handed, android.app.Activity.RESULT_OK, null);
		assertTrue(receiver.isFinishing());
	}

	@Test
	public void receiverOffersToAddAnUnknownTag() {
		NFC_ReTAG_receiver receiver = Robolectric.buildActivity(NFC_ReTAG_receiver.class,
				discovered(NfcAdapter.ACTION_TAG_DISCOVERED, new byte[]{0x0A, 0x0B})).setup().get();
		// Bytes 0A 0B appear as "0B0A" in the add-tag toast.
		assertEquals(app().getString(R.string.unknown_tag_dialog_add_tag) + "0B0A", ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Positive opens TagEdit with the UID; the later negative click closes the receiver.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent edit = shadowOf(receiver).getNextStartedActivity();
		assertEquals(TagEdit.class.getName(), edit.getComponent().getClassName());
		assertEquals("0B0A", edit.getStringExtra("UID"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(receiver.isFinishing());
	}

	/** Scans an activity tag on its own screen and runs what it hands to automode. */
	static Intent readActivityTag(String payload, int... techs) {
		NFC_ReTAG_receiver_tag receiver = Robolectric.buildActivity(NFC_ReTAG_receiver_tag.class, activityTag(payload, techs)).setup().get();
		Intent handed = shadowOf(receiver).getNextStartedActivityForResult().intent;
		automode(handed);
		return handed;
	}

	@Test
	public void activityTagRunsItsActions() {
		pref("enable_log", true);
		assertTrue(routes(activityTag(""), NFC_ReTAG_receiver_tag.class));
		assertTrue(routes(activityTag("").setData(Uri.parse("vnd.android.nfc://ext/nfc_retag:beam")), NFC_ReTAG_receiver_tag.class));
		// The payload splits on ° into code/parameter pairs: toast "From tag", then volume 100,
		// the full maximum.
		Intent handed = readActivityTag("13°From tag°18°100");
		assertEquals("1104", handed.getStringExtra("UID_FROM_TAG"));
		assertTrue(ShadowToast.showedToast("From tag"));
		AudioManager audio = app().getSystemService(AudioManager.class);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		Cursor log = app().getContentResolver().query(TagDB_Provider.logTableUri, new String[]{"log_uid"}, null, null, null);
		// A run from an activity tag is logged under a fixed label instead of a UID.
		assertEquals("ActivityTag/ BEAM", log.getString(0));
	}

	@Test
	public void activityTagScreenStartsAutomodeOnlyOnce() {
		ActivityController<NFC_ReTAG_receiver_tag> screen = Robolectric.buildActivity(NFC_ReTAG_receiver_tag.class,
				activityTag("13°Once")).setup();
		Intent handed = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// A cancelled result leaves the tag screen open.
		shadowOf(screen.get()).receiveResult(handed, android.app.Activity.RESULT_CANCELED, null);
		assertFalse(screen.get().isFinishing());
		// Back on the screen, it does not hand the same tag to automode again.
		screen.pause().resume();
		// Null here shows that the resume did not start automode again.
		assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());
	}

	@Test
	public void activityTagRules() {
		NFC_ReTAG main = StartTest.start();
		started();
		main.onNewIntent(activityTag("13°On"));
		assertEquals(NFC_ReTAG_receiver_tag.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		pref("disable_activityTag", true);
		// With disable_activityTag set, the main screen starts nothing for an activity tag, which
		// here also lacks an id extra.
		main.onNewIntent(activityTag("13°Off").putExtra(NfcAdapter.EXTRA_ID, (byte[]) null));
		assertNull(shadowOf(main).getNextStartedActivity());

		// "44°1" reports the template error, and the run goes on to the later toast.
		readActivityTag("44°1°13°After template");
		assertTrue(ShadowToast.showedToast(app().getString(R.string.error_template)));
		assertEquals("After template", ShadowToast.getTextOfLatestToast());
		// An empty payload holds no actions and shows the no-activity error.
		readActivityTag("");
		assertEquals(app().getString(R.string.error_no_activity), ShadowToast.getTextOfLatestToast());
	}
}
