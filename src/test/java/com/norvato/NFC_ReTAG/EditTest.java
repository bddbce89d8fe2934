package com.norvato.NFC_ReTAG;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.listeners.LaunchListLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The tag list, editing a tag and its actions, picking an app, templates. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {
	TAGDBAdapter db;

	@Before
	public void setUp() {
		// Android creates the app's providers on the main thread when the process starts.
		Robolectric.setupContentProvider(TagDB_Provider.class, "com.norvato.NFC_ReTAG_FREE.TagDB_Provider");
		db = new TAGDBAdapter(RuntimeEnvironment.getApplication());
		db.openDatabase();
		// The shared banner may still hang in the main screen of an earlier test, which Android
		// would have paused (and so emptied) before opening these screens.
		NFC_ReTAG.bannerAd = null;
	}

	/** Idles the main looper until background loaders and threads have delivered (at most ~10 s). */
	static void await(BooleanSupplier done) {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Starts the screen that `from` asked for, pausing `from` as Android does. */
	static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		from.pause();
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Clicks a dialog button; the dialog hands the click on through the main looper. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Installs a launchable app that Show_Launch_List can offer. */
	static void installApp(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		ActivityInfo main = new ActivityInfo();
		main.name = pkg + ".Main";
		main.packageName = pkg;
		main.exported = true;
		main.applicationInfo = info.applicationInfo;
		info.activities = new ActivityInfo[] {main};
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch,
				new android.content.pm.ResolveInfo() {{ activityInfo = main; }});
	}

	/** A stored tag with its statistics row, as TagEdit's saveTag leaves it. */
	long tag(String title, String uid) {
		long id = db.insertTag(0, title, uid);
		db.insertTagStats(id);
		return id;
	}

	/** One stored value, or null without a matching row. */
	String value(String table, String column, String key, long id) {
		Cursor c = db.database.query(table, new String[] {column}, key + "=?", new String[] {String.valueOf(id)},
				null, null, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	/** The screen's texts, as StartTest prints them. */
	static String shown(Activity screen) {
		return StartTest.texts(screen.getWindow().getDecorView()).toString();
	}

	/** The actions stored for a tag's cycle, read through the provider as TagEdit reads them. */
	static List<String> actions(long tagId, int cycle) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.withAppendedPath(
				Uri.withAppendedPath(TagDB_Provider.activityTableUri, String.valueOf(cycle)), String.valueOf(tagId)),
				new String[] {"activity_a", "parameter", "parameter_name"}, null, null, null);
		List<String> rows = new ArrayList<>();
		for (int i = 0; c.moveToPosition(i); i++) {
			rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		}
		c.close();
		return rows;
	}

	/** liste as TagEdit's "Add action" button opens it (openActivityList), for a new action. */
	static ActivityController<liste> liste(long tagId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), liste.class).putExtra("Tag_ID", tagId)
				.putExtra("Activity_ID", -1L).putExtra("mCycle_ID", 1);
		return Robolectric.buildActivity(liste.class, intent).setup();
	}

	/** A context menu item for the list row with this id, as the framework hands it to the screen. */
	static MenuItem contextItem(int itemId, long rowId) {
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
			}
		};
	}

	/** Clicks child `child` of group `group` in liste's action list. */
	static void clickChild(liste list, int group, int child) {
		ExpandableListView view = list.getExpandableListView();
		view.expandGroup(group);
		int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		view.performItemClick(null, flat, 0);
	}

	@Test
	public void tagMadeInTagEditWithTwoActionsListsInShowDbAndReadsBack() {
		installApp("org.example.notes", "Notes");
		// The extras that NFC_ReTAG's add dialog (TagDialogClickListener) gives a new uid.
		Intent add = new Intent(RuntimeEnvironment.getApplication(), TagEdit.class)
				.putExtra("RETAG_TRIGGER_TYPE", 0).putExtra("UID", "04A1B2C3");
		ActivityController<TagEdit> edit = Robolectric.buildActivity(TagEdit.class, add).setup();
		// A new tag asks for its name first.
		AlertDialog name = edit.get().currentDialog;
		((EditText) name.findViewById(R.id.name_edit)).setText("Front door");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(name.isShowing());
		long tagId = TagEdit.tagId;

		// First action: ring mode "Vibrate" (group "Sound and display", first child).
		edit.get().findViewById(R.id.add_activity_button).performClick();
		ActivityController<liste> list = open(edit, liste.class);
		clickChild(list.get(), 1, 0);
		shadowOf(list.get().choiceDialog).clickOnItem(1);
		assertTrue(list.get().isFinishing());
		edit.resume();

		// Second action: launch an app, picked in Show_Launch_List.
		edit.get().findViewById(R.id.add_activity_button).performClick();
		ActivityController<liste> list2 = open(edit, liste.class);
		clickChild(list2.get(), 2, 0);
		Intent pick = shadowOf(list2.get()).getNextStartedActivityForResult().intent;
		list2.pause();
		Show_Launch_List apps = Robolectric.buildActivity(Show_Launch_List.class, pick).setup().get();
		await(() -> apps.listView.getCount() > 0);
		apps.listView.performItemClick(null, Show_Launch_List.packageNames.indexOf("org.example.notes"), 0);
		assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());
		assertTrue(apps.isFinishing());
		shadowOf(list2.get()).receiveResult(pick, Activity.RESULT_OK, null);
		assertTrue(list2.get().isFinishing());
		edit.resume();
		await(() -> edit.get().activityList.getCount() == 2);
		edit.pause().stop().destroy();

		ActivityController<ShowDB> showDb = Robolectric.buildActivity(ShowDB.class).setup();
		await(() -> showDb.get().listView.getCount() == 1);
		assertTrue(shown(showDb.get()).startsWith("[Front door, 04A1B2C3"));
		shadowOf(showDb.get().listView).performItemClick(0);
		ActivityController<TagEdit> again = open(showDb, TagEdit.class);
		await(() -> again.get().activityList.getCount() == 2);
		assertEquals(Long.valueOf(tagId), TagEdit.tagId);
		assertTrue(shown(again.get()), shown(again.get()).startsWith(
				"[Front door, 04A1B2C3, 1,  / , 1, Ringer mode, Vibrate, Launch app, Notes"));
		assertEquals(Arrays.asList("7|1|Vibrate", "9|org.example.notes|Notes"), actions(tagId, 1));
	}

	@Test
	public void showDbShowsTheEmptyViewWithoutTags() {
		ShowDB showDb = Robolectric.buildActivity(ShowDB.class).setup().get();
		await(() -> showDb.listAdapter.getCursor() != null);
		assertEquals(0, showDb.listView.getCount());
		assertSame(showDb.findViewById(android.R.id.empty), showDb.listView.getEmptyView());
		assertEquals(View.VISIBLE, showDb.listView.getEmptyView().getVisibility());
		// Back closes the list.
		showDb.secondButton.performClick();
		assertTrue(showDb.isFinishing());
	}

	@Test
	public void showDbContextMenuEditsDeletesAndUpdatesTags() {
		long desk = tag("Desk", "04AA");
		long blank = tag("Blank", "");
		db.insertActivity("5", blank, "1", "On", 1);
		db.insertTagTech(blank, "NON NFC", "");
		ShowDB showDb = Robolectric.buildActivity(ShowDB.class).setup().get();
		await(() -> showDb.listView.getCount() == 2);

		// Edit opens TagEdit for that tag.
		assertTrue(showDb.onContextItemSelected(contextItem(2, desk)));
		Intent edit = shadowOf(showDb).getNextStartedActivity();
		assertEquals(TagEdit.class.getName(), edit.getComponent().getClassName());
		assertEquals(desk, edit.getLongExtra("_id", -1));

		// A tag without uid can't be updated: a notice shows instead.
		showDb.onContextItemSelected(contextItem(4, blank));
		assertEquals("Tag without UID", shadowOf(dialog()).getTitle().toString());
		assertFalse(showDb.isFinishing());

		// Delete removes the tag and the rows that belong to it; the list reloads.
		showDb.onContextItemSelected(contextItem(3, blank));
		await(() -> showDb.listView.getCount() == 1);
		assertTrue(actions(blank, 1).isEmpty());
		assertNull(value("tag_table", "title", "_id", blank));
		assertNull(value("tagtech_table", "tagtech", "tagid", blank));
		assertNull(value("tag_stats_table", "created", "s_rowid_t", blank));

		// Update runs the tag's actions through automode for its uid and closes the list.
		showDb.onContextItemSelected(contextItem(4, desk));
		Intent run = shadowOf(showDb).getNextStartedActivity();
		assertEquals(automode.class.getName(), run.getComponent().getClassName());
		assertEquals("04AA", run.getStringExtra("UID"));
		assertTrue(showDb.isFinishing());
	}

	@Test
	public void tagEditChangesNameCyclesStatisticsAndActionsOfAStoredTag() {
		long garage = tag("Garage", "04BB");
		long ring = db.insertActivity("7", garage, "2", "Normal", 1);
		db.insertActivity("20", garage, "0", "Off", 1);
		// As ShowDB opens it for a clicked row, on a device with NFC: Beam sends the shown cycle.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TagEdit.class).putExtra("_id", garage);
		ActivityController<TagEdit> controller = Robolectric.buildActivity(TagEdit.class, open).setup();
		TagEdit edit = controller.get();
		await(() -> edit.activityList.getCount() == 2);
		assertTrue(shown(edit), shown(edit).startsWith(
				"[Garage, 04BB, 1,  / , 1, Ringer mode, Normal, Auto sync, Off"));
		assertEquals("7°2°20°0", TagEdit.ndefPayload);

		// Cycles: a new one is added and shown; the arrows stay within 1..count.
		assertTrue(shadowOf(edit).clickMenuItem(R.id.menu_add_cycle));
		assertEquals("2", value("tag_stats_table", "nr_of_cycles", "s_rowid_t", garage));
		assertEquals("2 / 2", edit.currentCycleView.getText() + " / " + edit.cycleCountView.getText());
		await(() -> edit.activityList.getCount() == 0);
		assertEquals("", TagEdit.ndefPayload);
		View back = edit.findViewById(R.id.back_button), forward = edit.findViewById(R.id.forward_button);
		back.performClick();
		back.performClick();
		assertEquals("1", edit.currentCycleView.getText().toString());
		await(() -> edit.activityList.getCount() == 2);
		forward.performClick();
		forward.performClick();
		assertEquals(2, TagEdit.currentCycle);
		// Only the last cycle, never the first, can be deleted.
		shadowOf(edit).clickMenuItem(R.id.menu_delete_cycle);
		assertEquals("1", value("tag_stats_table", "nr_of_cycles", "s_rowid_t", garage));
		assertEquals(1, TagEdit.currentCycle);
		shadowOf(edit).clickMenuItem(R.id.menu_delete_cycle);
		assertEquals(edit.getString(2131559072), ShadowToast.getTextOfLatestToast());
		assertEquals("1", value("tag_stats_table", "nr_of_cycles", "s_rowid_t", garage));

		// Statistics: the info dialog resets the next cycle and renames the tag.
		db.database.execSQL("UPDATE tag_stats_table SET next_cycle=3 WHERE s_rowid_t=" + garage);
		edit.findViewById(R.id.info_button).performClick();
		android.app.Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("3", ((TextView) info.findViewById(R.id.stats_next_cycle)).getText().toString());
		info.findViewById(R.id.forward_button).performClick();
		assertEquals("1", value("tag_stats_table", "next_cycle", "s_rowid_t", garage));
		assertEquals("1", ((TextView) info.findViewById(R.id.stats_next_cycle)).getText().toString());
		info.findViewById(R.id.back_button).performClick();
		AlertDialog name = edit.currentDialog;
		EditText field = name.findViewById(R.id.name_edit);
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(edit.getString(R.string.not_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(name.isShowing());
		field.setText("Garage door");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(name.isShowing());
		assertEquals("Garage door", value("tag_table", "title", "_id", garage));

		// The menu saves the shown cycle as a template.
		shadowOf(edit).clickMenuItem(R.id.menu_save_template);
		press(edit.menuDialog, DialogInterface.BUTTON_POSITIVE);
		Cursor template = db.queryTemplates();
		assertTrue(template.moveToLast());
		assertEquals("Template from Tag: Garage door", template.getString(1));
		assertEquals("2", value("template_activity_table", "COUNT(*)", "template_id", template.getLong(0)));
		template.close();

		// The action's context menu opens it in liste, or deletes it.
		edit.onContextItemSelected(contextItem(2, ring));
		Intent change = shadowOf(edit).getNextStartedActivity();
		assertEquals(liste.class.getName(), change.getComponent().getClassName());
		assertEquals(ring, change.getLongExtra("Activity_ID", -1));
		edit.onContextItemSelected(contextItem(3, ring));
		await(() -> edit.activityList.getCount() == 1);
		assertEquals(Arrays.asList("20|0|Off"), actions(garage, 1));
	}

	@Test
	public void tagEditGbShowsTheLabelsPickedInListeAndEditsTheTag() {
		long shed = tag("Shed", "04CC");
		db.incrementCycles(shed, 1);
		// Per code, the array liste offers its choices from; each row stores the index and the
		// label picked there, which the older screen must show again from its own arrays.
		int[] codes = {7, 12, 31, 32, 37, 49, 61, 5};
		int[] arrays = {R.array.rotation_angle, R.array.vol, R.array.airplane, R.array.sms_mode, R.array.off_on2,
				R.array.sounds_mode, R.array.show_date_time_only, R.array.wifi_mode};
		List<String> expected = new ArrayList<>();
		String[] titles = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.activity_order);
		for (int i = 0; i < codes.length; i++) {
			String[] choices = RuntimeEnvironment.getApplication().getResources().getStringArray(arrays[i]);
			int index = choices.length - 1;
			db.insertActivity(String.valueOf(codes[i]), shed, String.valueOf(index), choices[index], 1);
			expected.add(titles[codes[i]] + ": " + choices[index]);
		}
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TagEdit_GB.class).putExtra("_id", shed);
		TagEdit_GB gb = Robolectric.buildActivity(TagEdit_GB.class, open).setup().get();
		await(() -> gb.activityList.getCount() == codes.length);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < codes.length; i++) {
			View row = gb.activityAdapter.getView(i, null, gb.activityList);
			rows.add(((TextView) row.findViewById(R.id.activity_title)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.item_parameter)).getText());
		}
		assertEquals(expected, rows);
		assertEquals("Shed", gb.titleText.getText().toString());

		// Its own listeners: the cycle arrows, the statistics' reset and rename, add action.
		gb.findViewById(R.id.forward_button).performClick();
		assertEquals("2", gb.cycleText.getText().toString());
		await(() -> gb.activityList.getCount() == 0);
		gb.findViewById(R.id.back_button).performClick();
		assertEquals(1, TagEdit_GB.currentCycle);
		db.database.execSQL("UPDATE tag_stats_table SET next_cycle=2 WHERE s_rowid_t=" + shed);
		gb.findViewById(R.id.info_button).performClick();
		android.app.Dialog info = ShadowDialog.getLatestDialog();
		info.findViewById(R.id.forward_button).performClick();
		assertEquals("1", value("tag_stats_table", "next_cycle", "s_rowid_t", shed));
		info.findViewById(R.id.back_button).performClick();
		((EditText) gb.nameDialog.findViewById(R.id.name_edit)).setText("Tool shed");
		gb.nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(gb.nameDialog.isShowing());
		assertEquals("Tool shed", value("tag_table", "title", "_id", shed));
		shadowOf(gb).clickMenuItem(R.id.menu_save_template);
		press(gb.currentDialog, DialogInterface.BUTTON_POSITIVE);
		Cursor template = db.queryTemplates();
		assertTrue(template.moveToFirst());
		assertEquals("Template from Tag: Tool shed", template.getString(1));
		assertEquals(String.valueOf(codes.length), value("template_activity_table", "COUNT(*)", "template_id", template.getLong(0)));
		template.close();
		gb.findViewById(R.id.add_activity_button).performClick();
		Intent add = shadowOf(gb).getNextStartedActivity();
		assertEquals(liste.class.getName(), add.getComponent().getClassName());
		assertEquals(shed, add.getLongExtra("Tag_ID", 0));
		assertEquals(-1, add.getLongExtra("Activity_ID", 0));
	}

	@Test
	public void listeRefusesAnEmptyParameterThenSavesTheTypedOne() {
		long phone = tag("Phone", "04DD");
		liste list = liste(phone).get();
		// "Phone" group, first child: dial a number, typed into an input dialog.
		clickChild(list, 3, 0);
		press(list.inputDialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Please add a parameter!", ShadowToast.getTextOfLatestToast());
		assertTrue(actions(phone, 1).isEmpty());
		assertFalse(list.isFinishing());
		clickChild(list, 3, 0);
		((EditText) list.inputDialog.findViewById(R.id.editTextTAGID)).setText("0123456");
		press(list.inputDialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("1|0123456|0123456"), actions(phone, 1));
		assertTrue(list.isFinishing());
	}

	@Test
	public void listeDialogsSaveTheirParameters() {
		long desk = tag("Desk", "04EE");
		long other = tag("Other", "04FF");
		db.incrementCycles(other, 1);

		// A seek bar: media volume.
		liste list = liste(desk).get();
		clickChild(list, 1, 1);
		((android.widget.SeekBar) list.progressDialog.findViewById(R.id.SeekBarBrightness)).setProgress(40);
		press(list.progressDialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());

		// Connect to a wifi network: OK waits for an SSID and, with encryption, a key of 8.
		list = liste(desk).get();
		clickChild(list, 0, 6);
		EditText ssid = list.mWifiSSID, key = list.mWifiKey;
		ssid.setText("Home");
		list.spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		key.setText("short");
		assertFalse(list.wifiDialog2.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		key.setText("password1");
		assertTrue(list.wifiDialog2.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		list.mWifiToggle.performClick();
		assertEquals(145, key.getInputType());
		press(list.wifiDialog2, DialogInterface.BUTTON_POSITIVE);

		// The ReTag broadcast keeps its extra after the "-9" mark.
		list = liste(desk).get();
		clickChild(list, 5, 4);
		list.mActionExtra.setText("door");
		press(list.broadcastDialog, DialogInterface.BUTTON_POSITIVE);

		// Set the clock: the flag, the picked time and a label.
		list = liste(desk).get();
		clickChild(list, 4, 4);
		android.app.Dialog clock = list.timeDialog;
		((android.widget.NumberPicker) clock.findViewById(R.id.numberPickerDTHour)).setValue(7);
		((android.widget.NumberPicker) clock.findViewById(R.id.numberPickerDTMinute)).setValue(5);
		((EditText) clock.findViewById(R.id.editTextdialogText1)).setText("Alarm");
		((android.widget.CheckBox) clock.findViewById(R.id.checkBoxdialog1)).setChecked(true);
		press(list.timeDialog, DialogInterface.BUTTON_POSITIVE);

		// An alarm time through the time picker.
		list = liste(desk).get();
		clickChild(list, 4, 0);
		android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(6, 30);
		press(time, DialogInterface.BUTTON_POSITIVE);

		// Another tag's cycle: first the tag, then its cycle.
		list = liste(desk).get();
		clickChild(list, 6, 5);
		shadowOf(list.cycleDialog).clickOnItem(1);
		shadowOf(list.itemDialog).clickOnItem(1);

		// Go home needs no parameter and is saved at once.
		list = liste(desk).get();
		clickChild(list, 5, 1);
		assertTrue(list.isFinishing());

		// Cancel leaves without saving.
		list = liste(desk).get();
		clickChild(list, 0, 0);
		press(list.choiceDialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(list.isFinishing());

		assertEquals(Arrays.asList("17|40|40", "33|04Home1password1|Home *** ",
				"43|-9door|ReTag Broadcast door", "51|1070500Alarm|1 Alarm 07:05:00", "23|06:30|06:30",
				"50|002" + other + "|Other C2", "16||"), actions(desk, 1));
	}

	@Test
	public void listeChangesTheActionClickedInTagEdit() {
		long hall = tag("Hall", "04AB");
		db.insertActivity("7", hall, "0", "Silent", 1);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TagEdit.class).putExtra("_id", hall);
		ActivityController<TagEdit> edit = Robolectric.buildActivity(TagEdit.class, open).setup();
		await(() -> edit.get().activityList.getCount() == 1);
		shadowOf(edit.get().activityList).performItemClick(0);
		ActivityController<liste> list = open(edit, liste.class);
		// The stored action's dialog opens at once, with the stored choice checked.
		assertEquals(0, list.get().choiceDialog.getListView().getCheckedItemPosition());
		shadowOf(list.get().choiceDialog).clickOnItem(2);
		assertTrue(list.get().isFinishing());
		edit.resume();
		await(() -> shown(edit.get()).contains("Ringer mode, Normal"));
		assertEquals(Arrays.asList("7|2|Normal"), actions(hall, 1));
	}

	@Test
	public void listeOpenedForAnActionThatIsGoneShowsOnlyTheList() {
		long hall = tag("Hall", "04AB");
		// No action row has id 1; 1 is also the code of "dial", whose input dialog must not open.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), liste.class).putExtra("Tag_ID", hall)
				.putExtra("Activity_ID", 1L).putExtra("mCycle_ID", 1);
		liste list = Robolectric.buildActivity(liste.class, open).setup().get();
		assertNull(dialog());
		assertFalse(list.isFinishing());
	}

	@Test
	public void showLaunchListPicksAnActivityOfTheChosenApp() {
		installApp("org.example.camera", "Camera");
		long lab = tag("Lab", "04AC");
		ActivityController<liste> list = liste(lab);
		// "Apps and media", last child: launch one activity of an app.
		clickChild(list.get(), 2, 8);
		Intent pick = shadowOf(list.get()).getNextStartedActivityForResult().intent;
		list.pause();
		Show_Launch_List apps = Robolectric.buildActivity(Show_Launch_List.class, pick).setup().get();
		await(() -> apps.listView.getCount() > 0);
		int camera = Show_Launch_List.packageNames.indexOf("org.example.camera");
		// a reload's background part, with an app installed meanwhile, leaves the rows on screen as they are
		installApp("org.example.atlas", "Atlas");
		new LaunchListLoader(RuntimeEnvironment.getApplication()).loadData();
		assertEquals("Camera", ((TextView) apps.listView.getAdapter().getView(camera, null, apps.listView)).getText().toString());
		apps.listView.performItemClick(null, camera, 0);
		assertEquals("[org.example.camera.Main]", Arrays.toString(shadowOf(apps.dialog).getItems()));
		shadowOf(apps.dialog).clickOnItem(0);
		assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());
		shadowOf(list.get()).receiveResult(pick, Activity.RESULT_OK, null);
		assertTrue(list.get().isFinishing());
		assertEquals(Arrays.asList("36|org.example.camera/#/org.example.camera.Main|org.example.camera.Main"), actions(lab, 1));
		// TagEdit shows the activity's name.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TagEdit.class).putExtra("_id", lab);
		TagEdit edit = Robolectric.buildActivity(TagEdit.class, open).setup().get();
		await(() -> edit.activityList.getCount() == 1);
		assertTrue(shown(edit), shown(edit).contains("org.example.camera.Main"));
	}

	@Test
	public void templateSavedInTemplateEditCopiesIntoATag() {
		ActivityController<ShowTemplate> templates = Robolectric.buildActivity(ShowTemplate.class).setup();
		await(() -> templates.get().cursorAdapter.getCursor() != null);
		assertEquals(0, templates.get().listView.getCount());
		templates.get().addButton.performClick();
		ActivityController<TemplateEdit> edit = open(templates, TemplateEdit.class);
		// A new template asks for its name.
		AlertDialog name = edit.get().dialog;
		((EditText) name.findViewById(R.id.edit_number)).setText("Morning");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(name.isShowing());
		long morning = edit.get().templateId;

		// Add action opens liste for the template: wifi on.
		edit.get().deleteButton.performClick();
		ActivityController<liste> list = open(edit, liste.class);
		assertTrue(list.get().isTemplate);
		clickChild(list.get(), 0, 0);
		shadowOf(list.get().choiceDialog).clickOnItem(1);
		edit.resume();
		await(() -> edit.get().listView.getCount() == 1);
		assertTrue(shown(edit.get()), shown(edit.get()).contains("WiFi, On"));
		// A row reopens its action in liste, which changes it in the template.
		shadowOf(edit.get().listView).performItemClick(0);
		ActivityController<liste> change = open(edit, liste.class);
		assertEquals(1, change.get().choiceDialog.getListView().getCheckedItemPosition());
		shadowOf(change.get().choiceDialog).clickOnItem(0);
		edit.resume();
		await(() -> shown(edit.get()).contains("WiFi, Off"));
		edit.get().addButton.performClick();
		assertTrue(edit.get().isFinishing());
		templates.resume();
		await(() -> templates.get().listView.getCount() == 1);
		assertTrue(shown(templates.get()).startsWith("[Morning, " + morning));

		// A row opens its template for editing.
		shadowOf(templates.get().listView).performItemClick(0);
		Intent again = shadowOf(templates.get()).getNextStartedActivity();
		assertEquals(morning, again.getLongExtra("_id", 0));

		// TagEdit's menu copies the template into the tag's shown cycle.
		long bedroom = tag("Bedroom", "04AD");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TagEdit.class).putExtra("_id", bedroom);
		TagEdit tagEdit = Robolectric.buildActivity(TagEdit.class, open).setup().get();
		shadowOf(tagEdit).clickMenuItem(R.id.menu_add_template);
		assertEquals("[Morning]", Arrays.toString(shadowOf(tagEdit.menuDialog).getItems()));
		shadowOf(tagEdit.menuDialog).clickOnItem(0);
		await(() -> tagEdit.activityList.getCount() == 1);
		assertTrue(shown(tagEdit), shown(tagEdit).contains("WiFi, Off"));
		// Or liste stores the template itself as an action of the tag.
		liste list2 = liste(bedroom).get();
		clickChild(list2, 5, 5);
		shadowOf(list2.templateDialog).clickOnItem(0);
		assertEquals(Arrays.asList("5|0|Off", "44|" + morning + "|Morning"), actions(bedroom, 1));
	}
}
