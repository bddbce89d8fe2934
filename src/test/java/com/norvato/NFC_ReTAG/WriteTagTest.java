/*
 * Robolectric tests that drive the tag-writing, NDEF-formatting and activity-tag import screens
 * from start to finish, checking the toast, dialog and NDEF message each one leaves behind. A test
 * builds a screen with setup() and picks a radio choice or spinner item. touch then hands the
 * screen a TagDevice through the PendingIntent held by the NFC adapter's shadow, and write also
 * presses the positive button of EditTest's dialog(). What was written is checked on
 * device.message or by reading the tag back through Ndef. Screens share the application's
 * database, content provider and default preferences, which activityTagScreen fills before TagEdit
 * opens Write_ActivityTag.
 */
package com.norvato.NFC_ReTAG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.norvato.NFC_ReTAG.EditTest.dialog;
import static com.norvato.NFC_ReTAG.EditTest.press;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import nfcdevice.TagDevice;

/**
 * Writing, formatting and importing tags: the screens behind the licence check, started as
 * PCheck_norvato opens them, with the tag stand-in touched through their foreground dispatch.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteTagTest {
	final Context app = RuntimeEnvironment.getApplication();

	/** The device has NFC hardware; a fresh process holds no banner from an earlier test's screens. */
	@Before
	public void nfcOn() {
		NFC_ReTAG.bannerAd = null;
		// Set before any test builds a screen, so that the NFC adapter lookups in the screens and
		// in touch find a device that has NFC.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
	}

	/**
	 * Touches the tag to the screen through the intent its foreground dispatch registered; Android
	 * pauses the screen for onNewIntent and resumes it after.
	 */
	static void touch(ActivityController<? extends Activity> screen, TagDevice device) {
		// The shadow holds the PendingIntent the screen passed to foreground dispatch, so touch
		// works only on a screen that setup() has already resumed.
		PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(screen.get())).getIntent();
		// device.touch receives the Intent saved inside that PendingIntent, and its result is what
		// the screen gets as its new intent.
		screen.pause().newIntent(device.touch(shadowOf(dispatch).getSavedIntent())).resume();
		// Runs work posted to the main thread, such as showing the write dialog or a toast, so the
		// caller's assertions see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the tag and confirms the screen's write dialog. */
	static void write(ActivityController<? extends Activity> screen, TagDevice device) {
		touch(screen, device);
		// If the touch raised no new dialog, dialog() may return an older one, so write is used
		// only where a confirm dialog is expected.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
	}

	/** Reads the tag back as a later touch does. */
	static NdefMessage read(TagDevice device) throws Exception {
		Ndef ndef = Ndef.get(device.tag());
		// Ndef needs connect() before getNdefMessage(), as every tag technology does.
		ndef.connect();
		return ndef.getNdefMessage();
	}

	static TagDevice blank(int capacity) {
		// The ID bytes 4,1,2,3 read as hex give "04010203", the same tag id that activityTagScreen
		// stores for "Desk".
		return new TagDevice(new byte[] {4, 1, 2, 3}, capacity, false, true);
	}

	static int bytesShown(CharSequence status) {
		String text = status.toString();
		// Takes the number inside the last bracket pair, so "Tag: [Desk] Cycle: [1] Bytes: [113]"
		// gives 113. Text with no ']' makes substring throw, and a non-number makes parseInt
		// throw.
		return Integer.parseInt(text.substring(text.lastIndexOf('[') + 1, text.lastIndexOf(']')));
	}

	@Test
	public void writeTagWritesTheChosenUriThatReadsBackTheSame() throws Exception {
		ActivityController<Write_tag> screen = Robolectric.buildActivity(Write_tag.class).setup();
		Write_tag write = screen.get();
		// The URI choice must be selected before the write button, so that the dialog opened by
		// the button writes a URI.
		write.radioUri.performClick();
		write.write_button.performClick();
		assertTrue(write.pendingDialog.isShowing());
		TagDevice device = blank(137);
		write(screen, device);
		// The first record is read as a URI, so the test covers both the record type and the
		// address.
		assertEquals("http://vendor.example/tag", read(device).getRecords()[0].toUri().toString());
		assertEquals(write.getString(R.string.write_uri_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void writeTagStatusGivesTheBytesThatEachChoiceWrites() throws Exception {
		ActivityController<Write_tag> screen = Robolectric.buildActivity(Write_tag.class).setup();
		Write_tag write = screen.get();
		// One screen handles all three choices, but each gets a new blank tag, so one write cannot
		// carry over into the next.
		for (RadioButton choice : new RadioButton[] {
				write.radioPackages, write.radioMessage, write.radioBasic}) {
			choice.performClick();
			TagDevice device = blank(137);
			write(screen, device);
			NdefRecord first = device.message.getRecords()[0];
			assertEquals("NFC/ReTag", new String(first.getType(), StandardCharsets.US_ASCII));
			// The byte count in the status text must equal the size of the whole serialized NDEF
			// message, not just the payload.
			assertEquals(bytesShown(write.statusText.getText()), device.message.toByteArray().length);
		}
	}

	@Test
	public void writeScreensRefuseTagsThatCannotTakeTheWrite() throws Exception {
		ActivityController<Write_tag> screen = Robolectric.buildActivity(Write_tag.class).setup();
		Dialog before = ShadowAlertDialog.getLatestDialog();
		touch(screen, new TagDevice(new byte[] {1}, 137, false, false));
		assertEquals(app.getString(R.string.tag_info_06), ShadowToast.getTextOfLatestToast());
		touch(screen, new TagDevice(new byte[] {1}, 137, true, true));
		assertEquals(app.getString(R.string.tag_info_07), ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowAlertDialog.getLatestDialog());
		screen.get().radioUri.performClick();
		// A capacity of 8 is too small for any choice, so the URI and package choices each show
		// their own failure toast.
		TagDevice small = blank(8);
		write(screen, small);
		assertEquals(app.getString(R.string.write_failed), ShadowToast.getTextOfLatestToast());
		screen.get().radioPackages.performClick();
		write(screen, small);
		assertEquals(app.getString(R.string.write_failed_basic), ShadowToast.getTextOfLatestToast());
		// A failed write leaves the tag's message null rather than partly written.
		assertNull(small.message);

		ActivityController<Write_smarttag> smart = Robolectric.buildActivity(Write_smarttag.class).setup();
		touch(smart, new TagDevice(new byte[] {1}, 137, true, true));
		assertEquals(app.getString(R.string.toast_cannotWriteTag), ShadowToast.getTextOfLatestToast());

		ActivityController<Write_ActivityTag> activityTag = Robolectric.buildActivity(Write_ActivityTag.class).setup();
		touch(activityTag, new TagDevice(new byte[] {1}, 137, false, false));
		assertEquals(app.getString(R.string.write_nwrite_toast), ShadowToast.getTextOfLatestToast());
		write(activityTag, small);
		// The toast joins the message text with Write_ActivityTag.payloadSize, so a change to that
		// field changes the expected text too.
		assertEquals(app.getString(R.string.messageTag) + " (" + Write_ActivityTag.payloadSize + " bytes)",
				ShadowToast.getTextOfLatestToast());
		assertNull(small.message);
	}

	@Test
	public void smartTagWritesTheUriOfTheChosenModel() throws Exception {
		ActivityController<Write_smarttag> screen = Robolectric.buildActivity(Write_smarttag.class).setup();
		// Spinner selection callbacks are posted, so the looper is idled before the touch, or the
		// write would use the earlier model.
		screen.get().modelSpinner.setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		TagDevice device = blank(137);
		write(screen, device);
		assertEquals("semc://liveware/A1/2/NT2/5/smarttags2", read(device).getRecords()[0].toUri().toString());
		assertEquals(app.getString(R.string.toast_writeSuccess), ShadowToast.getTextOfLatestToast());
	}

	/** A tag with two actions, opened from TagEdit's menu as the program opens Write_ActivityTag. */
	ActivityController<Write_ActivityTag> activityTagScreen() {
		TAGDBAdapter db = new TAGDBAdapter(app);
		db.openDatabase();
		long tagId = db.insertTag(0, "Desk", "04010203");
		db.insertActivity("5", tagId, "1", "On", 1);
		db.insertActivity("6", tagId, "0", "Off", 1);
		TagEdit edit = Robolectric.buildActivity(TagEdit.class, new Intent(app, TagEdit.class).putExtra("_id", tagId)).setup().get();
		shadowOf(edit).clickMenuItem(R.id.menu_write_activity_tag);
		// The intent TagEdit started is replayed here, so Write_ActivityTag gets the same extras
		// the program gives it.
		return Robolectric.buildActivity(Write_ActivityTag.class, shadowOf(edit).getNextStartedActivity()).setup();
	}

	@Test
	public void activityTagWrittenFromTagEditImportsTwiceAsTheSameTwoActions() throws Exception {
		ActivityController<Write_ActivityTag> screen = activityTagScreen();
		assertEquals("Tag: [Desk] Cycle: [1] Bytes: [113]", screen.get().mTagInfo.getText().toString());
		// 256 bytes leaves room for the 113 bytes the info line reports.
		TagDevice device = blank(256);
		write(screen, device);
		assertEquals(app.getString(R.string.write_toast), ShadowToast.getTextOfLatestToast());
		NdefRecord payload = read(device).getRecords()[0];
		assertEquals(NdefRecord.TNF_EXTERNAL_TYPE, payload.getTnf());
		assertEquals("vnd.android.nfc://ext/nfc_retag:tag", payload.toUri().toString());

		ActivityController<Import_ActivityTag> importer = Robolectric.buildActivity(Import_ActivityTag.class).setup();
		for (int i = 0; i < 2; i++) {
			// Without this reset, the first round's toast would still be the latest in the second
			// round and would hide a missing one.
			ShadowToast.reset();
			write(importer, device);
			assertEquals(app.getString(R.string.write_reTag), ShadowToast.getTextOfLatestToast());
		}
		// A tag without an NDEF message, confirmed on the same screen, imports nothing.
		write(importer, blank(137));
		TAGDBAdapter db = new TAGDBAdapter(app);
		db.openDatabase();
		Cursor rows = app.getContentResolver().query(TagDB_Provider.templateActivityUri, null, null, null, null);
		StringBuilder actions = new StringBuilder();
		for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
			actions.append(rows.getString(rows.getColumnIndexOrThrow("activity_t"))).append('=')
					.append(rows.getString(rows.getColumnIndexOrThrow("parameter"))).append(' ');
		}
		rows.close();
		// Two imports of the two-action tag give four rows in cursor order, and the empty tag
		// confirmed afterward adds none.
		assertEquals("5=1 6=0 5=1 6=0 ", actions.toString());
	}

	@Test
	public void activityTagChoicesWriteTheBytesTheirCountShows() throws Exception {
		ActivityController<Write_ActivityTag> screen = activityTagScreen();
		Write_ActivityTag write = screen.get();
		for (RadioButton choice : new RadioButton[] {
				write.h2Radio, write.textRadio, write.h0Radio, write.h1Radio}) {
			choice.performClick();
			TagDevice device = blank(256);
			write(screen, device);
			// Each choice's count is taken after its click, so the text must update per choice to
			// match the bytes written.
			assertEquals(bytesShown(write.mTagInfo.getText()), device.message.toByteArray().length);
			boolean payload = false;
			// All records are scanned, because the first record is not asserted to be the payload
			// for every choice.
			for (NdefRecord record : device.message.getRecords()) {
				// String.valueOf makes the Uri comparable to the String and turns a null from
				// toUri into "null", which cannot match.
				payload |= "vnd.android.nfc://ext/nfc_retag:tag".equals(String.valueOf(record.toUri()));
			}
			assertTrue(payload);
		}
	}

	@Test
	public void activityTagIntroCanBeSwitchedOffAndCancelWritesNothing() {
		ActivityController<Write_ActivityTag> screen = activityTagScreen();
		Write_ActivityTag write = screen.get();
		assertTrue(write.dialog.isShowing());
		write.dialog.findViewById(R.id.tg_checkbox).performClick();
		write.dialog.findViewById(R.id.ok_button).performClick();
		assertFalse(write.dialog.isShowing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("dontShow_activitytag_txt", false));
		// A second screen reads the same default preferences, so with the flag stored it builds no
		// intro dialog at all.
		assertNull(Robolectric.buildActivity(Write_ActivityTag.class).setup().get().dialog);

		write.writeTAGButton.performClick();
		assertTrue(write.confirmDialog.isShowing());
		TagDevice device = blank(256);
		touch(screen, device);
		// The negative button is pressed after the touch, so the test shows that cancelling at
		// that point leaves the tag's message null.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(device.message);
	}

	@Test
	public void formattingLeavesAnEmptyNdefTag() throws Exception {
		ActivityController<Ndef_format_tag> screen = Robolectric.buildActivity(Ndef_format_tag.class).setup();
		// Built with other arguments than blank(), which the format screen refuses as the next
		// test shows.
		TagDevice device = new TagDevice(new byte[] {4, 9}, 137, false, false);
		write(screen, device);
		assertEquals(app.getString(R.string.tag_formatted), ShadowToast.getTextOfLatestToast());
		NdefRecord[] records = read(device).getRecords();
		assertEquals(1, records.length);
		assertEquals("text/plain", records[0].toMimeType());
		// Formatting leaves one text/plain record with an empty payload, not a message with no
		// records.
		assertEquals(0, records[0].getPayload().length);
	}

	@Test
	public void formatAndImportRefuseTagsTheyCannotUse() {
		ActivityController<Ndef_format_tag> format = Robolectric.buildActivity(Ndef_format_tag.class).setup();
		touch(format, blank(137));
		assertEquals(app.getString(R.string.tag_is_not_formatable), ShadowToast.getTextOfLatestToast());

		ActivityController<Import_ActivityTag> importer = Robolectric.buildActivity(Import_ActivityTag.class).setup();
		TagDevice plain = blank(137);
		// A record of the right external type whose payload "5" the importer does not accept, so
		// it shows importErr and adds no template rows.
		plain.message = new NdefMessage(NdefRecord.createExternal("nfc_retag", "tag", "5".getBytes()));
		write(importer, plain);
		assertEquals(app.getString(R.string.importErr), ShadowToast.getTextOfLatestToast());
		Cursor templates = app.getContentResolver().query(TagDB_Provider.templateTableUri, null, null, null, null);
		assertEquals(0, templates.getCount());
		templates.close();
	}

	@Test
	public void menuStoreButtonsOpenTheStorePageAndCloseTheDialog() {
		// Each row gives the screen, the menu item that opens its store dialog, and the button
		// that leads to the store.
		Object[][] cases = {
				{Write_tag.class, R.id.item_help, DialogInterface.BUTTON_NEUTRAL},
				{Write_smarttag.class, R.id.menu_info_requirements, DialogInterface.BUTTON_POSITIVE},
				{Write_ActivityTag.class, R.id.ttt_item7, DialogInterface.BUTTON_POSITIVE},
				{Ndef_format_tag.class, R.id.menu_plugin_info, DialogInterface.BUTTON_POSITIVE}};
		for (Object[] c : cases) {
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) c[0]).setup().get();
			shadowOf(screen).clickMenuItem((Integer) c[1]);
			AlertDialog dialog = dialog();
			press(dialog, (Integer) c[2]);
			Intent store = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market", store.getData().getScheme());
			// Pressing the button must also dismiss the dialog, not only start the store intent.
			assertFalse(dialog.isShowing());
		}
	}
}
