package com.norvato.NFC_ReTAG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: NFC_ReTAG launched through its launcher intent, as the device's launcher starts it.
 * README's start command runs this class and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts the launcher screen and returns it. */
	static NFC_ReTAG start() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return (NFC_ReTAG) Robolectric.buildActivity(NFC_ReTAG.class, launch).setup().get();
	}

	/** The texts that a screen shows, in view order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView
				&& ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** What the screen shows: its texts, then each open dialog's texts. */
	static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("Screen " + activity.getClass().getSimpleName() + ": "
				+ texts(activity.getWindow().getDecorView()));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				out.append("\nDialog: ").append(texts(dialog.getWindow().getDecorView()));
			}
		}
		return out.toString();
	}

	@Test
	public void launcherShowsTheMainScreenWithItsTwoButtons() {
		NFC_ReTAG main = start();
		System.out.println(describe(main));
		assertEquals(View.VISIBLE, main.addButton.getVisibility());
		assertEquals(View.VISIBLE, main.secondButton.getVisibility());
		assertTrue(main.addButton.getText().length() > 0 && main.secondButton.getText().length() > 0);
	}
}
