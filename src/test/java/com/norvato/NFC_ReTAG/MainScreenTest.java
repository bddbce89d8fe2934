/*
 * Robolectric tests that drive the launcher screen NFC_ReTAG, the licence activity PCheck_norvato
 * and NFC discovery intents, checking which dialogs show, which intents start and what lands in
 * the default preferences and the tag database. nfc() has to run before an activity is built,
 * because the screen looks up the NFC adapter while it starts. restart() clears the static banner
 * before a second start in the same test. refusal() polls, because the licence answer arrives on
 * another thread. setUp refreshes the shared app and prefs fields for each test.
 */
package com.norvato.NFC_ReTAG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norvato.NFC_ReTAG.EditTest.await;
import static com.norvato.NFC_ReTAG.EditTest.press;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The main screen from its launcher start, the licence check that its screens go through, and
 * scanning a tag on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The database uid that the scan code matches for these bytes is "5BA104", so tests insert
	 * rows under that string.
	 */
	static final byte[] ID = {0x04, (byte) 0xA1, 0x5B};
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		// Robolectric gives each test a new application, so app and prefs are fetched again here
		// and not kept in statics.
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// the banner is static: one process holds one; each test is a fresh process
		NFC_ReTAG.bannerAd = null;
	}

	static void idle() {
		// Runs the work queued on the main looper; dialogs opened from button clicks only appear
		// after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A device with NFC hardware; enabled says whether NFC is switched on. */
	void nfc(boolean enabled) {
		// All three shadow settings are needed: without them the screen gets no adapter and shows
		// the NFC-unavailable alert, as the first test checks.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled);
	}

	/** The intent that NFC discovery hands the app for an NfcA tag with this id. */
	static Intent scan(byte[] id) {
		// Builds the discovery intent through AutomodeTest.discovered, with the tag-discovered
		// action and this id.
		return AutomodeTest.discovered(NfcAdapter.ACTION_TAG_DISCOVERED, id, 1);
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The app's next start: a new process, so the static banner is gone too. */
	static NFC_ReTAG restart() {
		NFC_ReTAG.bannerAd = null;
		return StartTest.start();
	}

	/** The licence answer comes on the checker's thread; waits for the dialog that it shows. */
	static AlertDialog refusal(PCheck_norvato pcheck) {
		// The dialog must belong to this PCheck_norvato instance and be showing, so a dialog left
		// from the main screen or an earlier check can't end the wait.
		await(() -> latestDialog() != null && latestDialog().getOwnerActivity() == pcheck && latestDialog().isShowing());
		return (AlertDialog) latestDialog();
	}

	// ---- 1. the main screen

	@Test
	public void freshStartShowsFirstStartAndNoNfcDialogsAndContinueSetsTheDefaults() {
		NFC_ReTAG main = StartTest.start(); // Robolectric's default device has no NFC
		assertTrue(main.firstStartDialog.isShowing());
		assertNull(main.nfcAdapter);
		assertNull(main.nfcDisabledDialog);
		// The NFC-unavailable alert is shown after the first-start dialog, so it is the latest
		// dialog.
		assertEquals(app.getString(R.string.dialog_NFC_unavailable), shadowOf((AlertDialog) latestDialog()).getMessage().toString());
		assertTrue(main.adContainer.getChildAt(0) instanceof AdView);
		// the 2.7 and 2.11 steps ran on the fresh database without an error
		assertFalse(prefs.getBoolean("first_start_2_7", true));
		assertFalse(prefs.getBoolean("first_start_2_11", true));
		// One row is written for each entry of the parameter_values array.
		assertEquals(app.getResources().getStringArray(R.array.parameter_values).length,
				DatabaseUtils.queryNumEntries(main.dbAdapter.database, "a_values_table"));

		// Removing the key first makes the check below prove that Continue writes it, not an
		// earlier start.
		prefs.edit().remove("receiver_activityTag").commit();
		press(main.firstStartDialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(main.firstStartDialog.isShowing());
		assertFalse(main.isFinishing());
		assertFalse(prefs.getBoolean("first_start_pref", true));
		assertTrue(prefs.getBoolean("receiver_activityTag", false));
		// The first-start flag is now false, so the next start never creates the dialog and the
		// field stays null.
		assertNull(restart().firstStartDialog);
	}

	@Test
	public void firstStartDismissClosesTheScreenAndAsksAgainNextTime() {
		NFC_ReTAG main = StartTest.start();
		// Dismissing finishes the activity and writes nothing, so first_start_pref keeps its
		// default of true.
		press(main.firstStartDialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		assertTrue(prefs.getBoolean("first_start_pref", true));
		assertTrue(restart().firstStartDialog.isShowing());
	}

	@Test
	public void nfcOffDialogOpensTheNfcSettings() {
		nfc(false);
		NFC_ReTAG main = StartTest.start();
		assertTrue(main.nfcDisabledDialog.isShowing());
		press(main.nfcDisabledDialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("android.settings.NFC_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
		assertFalse(main.nfcDisabledDialog.isShowing());

		// Once the adapter reports NFC as on, the next start creates no NFC-off dialog.
		shadowOf(main.nfcAdapter).setEnabled(true);
		assertNull(restart().nfcDisabledDialog);
	}

	@Test
	public void everyOptionsMenuItemOpensWhatItNames() {
		nfc(true);
		NFC_ReTAG main = StartTest.start();
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertTrue(menu.size() > 0);
		ShadowActivity shadow = shadowOf(main);
		// Each item either starts an activity or shows a new dialog; before holds the previous
		// dialog so an item that reopens nothing fails the check.
		for (int i = 0; i < menu.size(); i++) {
			Dialog before = latestDialog();
			int id = menu.getItem(i).getItemId();
			shadow.clickMenuItem(id);
			Intent started = shadow.getNextStartedActivity();
			String what = menu.getItem(i).getTitle().toString();
			// Settings go through the licence check, which gets its target screen as a string
			// extra.
			if (id == R.id.menu_bottom_prefs) {
				assertEquals(what, PCheck_norvato.class.getName(), started.getComponent().getClassName());
				assertEquals("ReTag_prefs.class", started.getStringExtra("ReTag_startActivity"));
			} else if (id == R.id.menu_info_rate_app) {
				assertEquals(what, Intent.ACTION_VIEW, started.getAction());
				assertEquals("market://details?id=" + app.getPackageName(), started.getDataString());
				assertEquals(app.getString(R.string.loading_market), ShadowToast.getTextOfLatestToast());
			} else {
				// Every other item starts nothing and opens the shared alerts dialog, which is
				// closed here so the next item starts from a closed dialog.
				assertNull(what, started);
				assertTrue(what, latestDialog() != before && latestDialog().isShowing());
				press(main.alerts.dialog, AlertDialog.BUTTON_POSITIVE);
				assertFalse(what, main.alerts.dialog.isShowing());
			}
		}
	}

	@Test
	public void secondButtonOffersTheTriggerChoice() {
		nfc(true);
		NFC_ReTAG main = StartTest.start();
		main.secondButton.performClick();
		// The trigger dialog is shown only after the main looper runs.
		idle();
		assertTrue(main.triggerDialog.isShowing());
		String[] items = app.getResources().getStringArray(R.array.triggerlistfiltered);
		ListView list = main.triggerDialog.getListView();
		assertEquals(items.length, list.getAdapter().getCount());

		// the boot trigger goes to the trigger handler through the licence check
		shadowOf(list).performItemClick(Arrays.asList(items).indexOf(app.getString(R.string.title_activity_boot_add)));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(PCheck_norvato.class.getName(), started.getComponent().getClassName());
		assertEquals("add_boot_trigger", started.getStringExtra("ReTag_startActivity"));

		// from Android 8 on, a wifi trigger can't be added: a notice says so
		main.secondButton.performClick();
		idle();
		shadowOf(main.triggerDialog.getListView()).performItemClick(
				Arrays.asList(items).indexOf(app.getString(R.string.title_activity_wifi_add)));
		idle();
		// No activity starts; the notice takes the alerts dialog.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.alerts.dialog.isShowing());
	}

	// ---- 2. the licence check

	@Test
	public void tagsButtonGoesThroughTheLicenceCheckWhichRefuses() {
		nfc(true);
		NFC_ReTAG main = StartTest.start();
		main.addButton.performClick();
		// The tags button hands ShowDB.class to the licence check instead of opening the list
		// itself.
		Intent check = shadowOf(main).getNextStartedActivity();
		assertEquals("ShowDB.class", check.getStringExtra("ReTag_startActivity"));

		// Building the check from the captured intent stands in for the system starting it.
		PCheck_norvato pcheck = Robolectric.buildActivity(PCheck_norvato.class, check).setup().get();
		AlertDialog dialog = refusal(pcheck);
		assertEquals(app.getString(R.string.dialog_title_update_to_pro), shadowOf(dialog).getTitle().toString());
		assertNull(shadowOf(pcheck).getNextStartedActivity());
		// A refusal never stores lic3nse_ok.
		assertFalse(prefs.contains("lic3nse_ok"));
	}

	@Test
	public void updateToProButtonsCheckAgainFinishOrOpenTheStore() {
		Intent check = new Intent(app, PCheck_norvato.class).putExtra("ReTag_startActivity", "ShowDB.class");
		PCheck_norvato pcheck = Robolectric.buildActivity(PCheck_norvato.class, check).setup().get();
		AlertDialog dialog = refusal(pcheck);

		press(dialog, AlertDialog.BUTTON_NEUTRAL); // check again: the click closes it, the refusal shows it again
		// The neutral button reshows the same dialog object, not a new one.
		assertEquals(dialog, refusal(pcheck));
		assertFalse(pcheck.isFinishing());
		assertNull(shadowOf(pcheck).getNextStartedActivity());

		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(pcheck.isFinishing());

		// A new check is built because the previous one is already finishing.
		pcheck = Robolectric.buildActivity(PCheck_norvato.class, check).setup().get();
		press(refusal(pcheck), AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(pcheck).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		assertTrue(pcheck.isFinishing());
	}

	// ---- 3. scanning a tag

	@Test
	public void unknownTagGivesToastAndAddDialogThatOpensTagEdit() {
		nfc(true);
		// The activity is built straight from the discovery intent, as when a tag starts the app.
		NFC_ReTAG main = Robolectric.buildActivity(NFC_ReTAG.class, scan(ID)).setup().get();
		// processTag reads the id last byte first
		assertEquals(app.getString(R.string.dialog_tag_uid_not_found) + "5BA104", ShadowToast.getTextOfLatestToast());
		assertTrue(main.notFoundDialog.isShowing());
		press(main.notFoundDialog, AlertDialog.BUTTON_POSITIVE);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(TagEdit.class.getName(), edit.getComponent().getClassName());
		assertEquals("5BA104", edit.getStringExtra("UID"));
		// 0 is the type these tests insert NFC tags with; the limit test below uses 3 for
		// triggers.
		assertEquals(0, edit.getIntExtra("RETAG_TRIGGER_TYPE", -1));
	}

	@Test
	public void knownTagScannedOnTheOpenScreenStartsAutomodeWithItsUid() {
		nfc(true);
		NFC_ReTAG main = StartTest.start();
		// The first scan finds no row and opens the not-found dialog, kept here to check that the
		// next scan closes it.
		main.onNewIntent(scan(ID));
		AlertDialog unknown = main.notFoundDialog;
		// The row is stored under the reversed uid, so the second scan matches it.
		main.dbAdapter.insertTag(0, "Door", "5BA104");
		main.onNewIntent(scan(ID));
		assertFalse(unknown.isShowing()); // a new scan closes the earlier dialog
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(automode.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("5BA104", started.intent.getStringExtra("UID"));
		// Automode is started for a result with request code 66.
		assertEquals(66, started.requestCode);
		assertEquals("04A15B", NFC_ReTAG.tagUid); // readTag keeps the tag's own order
	}

	@Test
	public void editmodeShowsTheEditDialogThatOpensTheTagsRow() {
		nfc(true);
		// The editmode flag is read when the scan intent is handled, so it is written before the
		// activity is built.
		prefs.edit().putBoolean("editmode", true).commit();
		TAGDBAdapter db = new TAGDBAdapter(app);
		db.openDatabase();
		// Tag, stats and one activity rows make the tag complete, as the edit screen expects.
		long row = db.insertTag(0, "Door", "5BA104");
		db.insertTagStats(row);
		db.insertActivity("1", row, "1", "on", 1);
		NFC_ReTAG main = Robolectric.buildActivity(NFC_ReTAG.class, scan(ID)).setup().get();
		// In editmode a known tag starts no automode run.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.editDialog.isShowing());
		press(main.editDialog, AlertDialog.BUTTON_POSITIVE);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(TagEdit.class.getName(), edit.getComponent().getClassName());
		assertEquals("EDITMODE", edit.getStringExtra("EDITMODE"));
		// The row id is passed as a string, not a long.
		assertEquals(String.valueOf(row), edit.getStringExtra("ROWID_EDIT"));
	}

	@Test
	public void addingATagStopsAtTheFreeLimitOfThreeNfcTagsOnly() {
		nfc(true);
		NFC_ReTAG main = StartTest.start();
		// Rows of type 3 are excluded from the free limit, so adding one more NFC tag still opens
		// TagEdit.
		for (int i = 0; i < 3; i++) {
			main.dbAdapter.insertTag(3, "Wifi " + i, "WIFI" + i); // triggers don't count
		}
		main.onNewIntent(scan(ID));
		press(main.notFoundDialog, AlertDialog.BUTTON_POSITIVE);
		assertNotNull(shadowOf(main).getNextStartedActivity());

		// Three type-0 rows reach the limit: the next add starts nothing and shows the alerts
		// dialog instead.
		for (int i = 0; i < 3; i++) {
			main.dbAdapter.insertTag(0, "Tag " + i, "UID" + i);
		}
		main.onNewIntent(scan(ID));
		press(main.notFoundDialog, AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.alerts.dialog.isShowing());
	}
}
