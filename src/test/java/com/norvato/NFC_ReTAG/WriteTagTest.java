package com.norvato.NFC_ReTAG;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nfcdevice.TagDevice;

/**
 * Writing, formatting and importing tags: the screens behind the licence check, started as
 * PCheck_norvato opens them, with a tag stand-in touched through their foreground dispatch.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteTagTest {

	/** The device has NFC hardware, switched on. */
	@Before
	public void nfcOn() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
	}

	/** Touches the tag to the screen through the intent its foreground dispatch registered. */
	static <T extends Activity> T touch(ActivityController<T> screen, TagDevice device) {
		PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(screen.get())).getIntent();
		screen.newIntent(device.touch(shadowOf(dispatch).getSavedIntent()));
		shadowOf(Looper.getMainLooper()).idle();
		return screen.get();
	}

	/** Clicks a button of the latest dialog. */
	static void click(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static TagDevice blank(int capacity) {
		return new TagDevice(new byte[] {4, 1, 2, 3}, capacity, false, true);
	}

	@Test
	public void writeTagWritesTheChosenUriThatReadsBackTheSame() throws Exception {
		ActivityController<Write_tag> screen = Robolectric.buildActivity(Write_tag.class).setup();
		Write_tag write = screen.get();
		write.radioUri.performClick();
		assertEquals("Bytes: [21]", write.statusText.getText().toString());
		TagDevice device = blank(137);
		touch(screen, device);
		click(DialogInterface.BUTTON_POSITIVE);
		NdefMessage read = android.nfc.tech.Ndef.get(device.tag()).getNdefMessage();
		assertEquals("http://vendor.example/tag", read.getRecords()[0].toUri().toString());
		assertEquals(write.getString(R.string.write_uri_message), ShadowToast.getTextOfLatestToast());
	}
}
