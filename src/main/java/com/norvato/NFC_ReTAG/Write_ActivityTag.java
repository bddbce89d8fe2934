/*
 * Shows the activity list stored for one tag and writes it to a writable NFC tag as an NDEF
 * message. onCreate loads the tag and cycle ids from saved state or the launching intent, builds
 * the payload from content provider rows to show its byte count, and may show an intro dialog.
 * While the activity is resumed, foreground dispatch sends each scanned tag to onNewIntent. That
 * method checks the tag can take NDEF data and asks for confirmation before a write helper
 * rebuilds the payload record and writes it, alone or with application or URI records. The options
 * menu opens settings, help dialogs and the market page.
 */
package com.norvato.NFC_ReTAG;

import app.listeners.ActionClickListener;
import app.listeners.ByteCountClickListener;
import app.listeners.ConstantDialogListener;
import app.listeners.MarketDialogListener;
import app.listeners.CancelClickListener;
import app.listeners.DialogActionListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.nio.charset.Charset;

import helpers.DialogHelper;

/**
 * Keeps the package name and base context in static fields so the static write helpers can reach
 * them; onCreate must run before any of those helpers.
 */
public class Write_ActivityTag extends FragmentActivity {
    /**
     * Zero-length array used as the NDEF record id, so payload records carry no id.
     */
    public static final byte[] emptyBytes = new byte[0];
    /**
     * Static figure shown in the header: the fixed 103 added in onCreate plus the payload's UTF-8
     * length.
     */
    public static int payloadSize;
    public TAGDBAdapter dbAdapter;
    public Cursor c;
    public Uri mTagsUri;
    public String mActivityTitle, mTagName;
    /**
     * Together with mCycle_ID, forms the provider path that buildPayloadText queries; both must be
     * set before that query runs.
     */
    public long mTag_ID;
    public int mCycle_ID;
    /**
     * Handed to foreground dispatch in onResume; built once in onCreate.
     */
    public PendingIntent mPendingIntent;
    public Dialog dialog;
    public AlertDialog alert;
    public AlertDialog confirmDialog;
    public TextView mTagInfo;
    public NfcAdapter mNfcAdapter;
    public RadioButton textRadio, h0Radio, h1Radio, h2Radio;
    public Button writeTAGButton;

    /**
     * Used by the static write helpers and onNewIntent for their toasts.
     */
    public static Context context;

    public static String packageName;
    public SharedPreferences sharedPreferences;

    public int start_string;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_write_activity_tag);

        packageName = getPackageName();
        start_string = packageName.length() + 18;

        textRadio = (RadioButton) findViewById(R.id.write_toNTAG_text);
        h0Radio = (RadioButton) findViewById(R.id.write_toNTAG_h0);
        h1Radio = (RadioButton) findViewById(R.id.write_toNTAG_h1);
        h2Radio = (RadioButton) findViewById(R.id.write_toNTAG_h2);
        writeTAGButton = (Button) findViewById(R.id.write_toTAG_btn);

        // The H2 radio starts checked; its listener below gets index 0.
        h2Radio.setChecked(true);

        mTagInfo = (TextView) findViewById(R.id.tag_data);

        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        dbAdapter = new TAGDBAdapter(this);
        // The database is opened here and again in onStart and onResume, and closed only in
        // onDestroy.
        dbAdapter.openDatabase();

        new NFC_ReTAG();
        context = getBaseContext();

        // Restored values are read first and intent extras second, so extras from the launching
        // intent overwrite what was restored.
        if (savedInstanceState != null) {
            mTag_ID = (Long) savedInstanceState.getSerializable("Tag_ID");
            mTagName = (String) savedInstanceState.getSerializable("Tag_NAME");
            mCycle_ID = (Integer) savedInstanceState.getSerializable("mCycle_ID");
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When the bundle exists but lacks a key, getLong and getInt give 0 and getString
            // gives null.
            mTag_ID = extras.getLong("Tag_ID");
            mTagName = extras.getString("Tag_NAME");
            mCycle_ID = extras.getInt("mCycle_ID");
        }

        // Needs mCycle_ID and mTag_ID from above; returns "" when the provider has no matching
        // rows.
        String payloadText = buildPayloadText();

        // Counted in UTF-8 bytes, so each degree-sign separator adds two bytes, not one.
        byte[] payload = payloadText.getBytes(Charset.forName("UTF-8"));

        // Example: payload "A°x" is 4 UTF-8 bytes, so payloadSize becomes 107.
        payloadSize = 103 + payload.length;

        // Every radio gets the same payload bytes plus a distinct index from 0 to 3 for its
        // listener.
        h2Radio.setOnClickListener(new ByteCountClickListener(this, payload, 0));
        textRadio.setOnClickListener(new ByteCountClickListener(this, payload, 1));
        h0Radio.setOnClickListener(new ByteCountClickListener(this, payload, 2));
        h1Radio.setOnClickListener(new ByteCountClickListener(this, payload, 3));

        int api = Build.VERSION.SDK_INT;

        // Enables the up arrow; a tap on it reaches onMenuItemSelected as android.R.id.home, which
        // finishes the activity.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Example header for tag "Home", cycle 2 and the 4-byte payload above: "Tag: [Home] Cycle:
        // [2] Bytes: [107]".
        mTagInfo.setText("Tag: [" + mTagName + "] Cycle: [" + mCycle_ID + "] Bytes: [" + payloadSize + "]");

        // API 31+ requires an explicit mutability flag
        if (api >= 31) {
            // FLAG_MUTABLE lets the system add the found tag as an extra to this intent.
            // SINGLE_TOP makes the running instance receive it through onNewIntent instead of a
            // new instance starting.
            mPendingIntent = PendingIntent.getActivity(Write_ActivityTag.this, 0,
                    new Intent(Write_ActivityTag.this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        } else {
            mPendingIntent = PendingIntent.getActivity(Write_ActivityTag.this, 0,
                    new Intent(Write_ActivityTag.this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }

        writeTAGButton.setOnClickListener(new CancelClickListener(this, 1));

        // The intro dialog appears only while the stored "don't show" flag is false.
        if (!sharedPreferences.getBoolean("dontShow_activitytag_txt", false)) {

            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            boolean dontShow = sharedPreferences.getBoolean("dontShow_activitytag_txt", false);

            dialog = new Dialog(this);
            dialog.setContentView(R.layout.activity_tg_ok);

            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.setTitle(R.string.tag_activity_title);
            dialog.setCancelable(true);

            Button okButton = (Button) dialog.findViewById(R.id.ok_button);
            CheckBox checkbox = (CheckBox) dialog.findViewById(R.id.tg_checkbox);

            // The checkbox starts in the stored flag's state; its listener gets index 6 and the
            // checkbox itself.
            if (dontShow) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }

            checkbox.setOnClickListener(new ActionClickListener(this, checkbox, 6));

            okButton.setOnClickListener(new CancelClickListener(this, 0));

            // The dialog is kept in a field so onDestroy can dismiss it.
            dialog.show();
        }

    }

    // Handles the options menu items
    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem menuItem) {

        // One builder per call. Each dialog case stores its dialog in alert, replacing any earlier
        // one, so onDestroy dismisses only the latest.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (menuItem.getItemId()) {

            case R.id.ttt_settings:

                Intent settingsActivity;

                // Only the PRO package goes through PCheck_norvato. It stores the target class
                // name in preferences and also passes it as an extra.
                if (packageName.equals("com.norvato.NFC_ReTAG_PRO")) {

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("start_activity", "ReTag_prefs.class");
                    // commit writes synchronously, so the value is stored before startActivity
                    // runs.
                    editor.commit();

                    settingsActivity = new Intent(getBaseContext(), PCheck_norvato.class);
                    settingsActivity.putExtra("ReTag_startActivity", "ReTag_prefs.class");

                } else {

                    // All other packages open ReTag_prefs directly, with no extra.
                    settingsActivity = new Intent(getBaseContext(), ReTag_prefs.class);

                }

                startActivity(settingsActivity);
                return true;

            case R.id.ttt_item1:

                // About dialog: both buttons use MarketDialogListener, with indexes 4 and 5.
                builder.setMessage(getString(R.string.about_text_1) + "\n\n" + getString(R.string.about_text_2));
                builder.setTitle(R.string.about_text_3);
                builder.setCancelable(true);

                builder.setPositiveButton(R.string.menu_lite_video, new MarketDialogListener(this, 4));

                builder.setNegativeButton(R.string.cancel_button, new MarketDialogListener(this, 5));

                alert = builder.create();
                alert.show();

                // The message view is looked up after show(), because AlertDialog builds its views
                // only at that point.
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setTextSize(14);
                return true;

            case R.id.ttt_item2:

                builder.setMessage(getString(R.string.whats_nfc) + "\n\n");
                builder.setTitle(R.string.about_text_3);
                builder.setCancelable(true);

                builder.setPositiveButton(R.string.ok_btn_text, new MarketDialogListener(this, 3));

                builder.setNeutralButton(R.string.menu_lite_more, new MarketDialogListener(this, 2));

                alert = builder.create();
                alert.show();

                messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setTextSize(14);

                return true;

            case R.id.ttt_item3:

                // The text from DialogHelper.beginMessage is extended with help strings separated
                // by blank lines and set as the message.
                builder.setMessage(DialogHelper.beginMessage(builder, R.string.hlp_5, true)
                        .append(getString(R.string.hlp_13))
                        .append("\n\n").append(getString(R.string.hlp_1))
                        .append("\n\n").append(getString(R.string.nfc_limitation_info)).toString());

                builder.setPositiveButton(R.string.ok_btn_text, new MarketDialogListener(this, 9));

                alert = builder.create();
                alert.show();

                messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setTextSize(14);

                return true;

            case R.id.ttt_item4:

                builder.setMessage(DialogHelper.beginMessage(builder, R.string.hlp_9, true)
                        .append(getString(R.string.help_android_version)).append("\n\n").toString());

                builder.setPositiveButton(R.string.ok_btn_text, new MarketDialogListener(this, 6));

                alert = builder.create();
                alert.show();

                messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setTextSize(14);

                return true;

            case R.id.ttt_item5:
                builder.setMessage(DialogHelper.beginMessage(builder, R.string.hlp_11, true).append(getString(R.string.lite_intent_info)).append("\n\n").toString());

                builder.setPositiveButton(R.string.ok_btn_text, new MarketDialogListener(this, 8));

                alert = builder.create();
                alert.show();

                messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setTextSize(14);

                return true;

            // Opens the app's market page
            case R.id.ttt_item6:

                Toast toast = Toast.makeText(getApplicationContext(), R.string.market_toast, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Any exception from starting the market intent, such as no app handling market
                // links, is ignored; the toast has already shown.
                try {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                    startActivity(marketIntent);
                } catch (Exception e) {

                }

                return true;

            case R.id.ttt_item7:

                builder.setMessage(R.string.menu_lite_check_info);
                builder.setTitle(R.string.menu_lite_check_title);
                builder.setCancelable(true);

                builder.setPositiveButton(R.string.menu_lite_market, new MarketDialogListener(this, 0));

                builder.setNegativeButton(R.string.cancel_button, new MarketDialogListener(this, 1));

                alert = builder.create();
                alert.show();

                messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setTextSize(14);

                return true;

            case R.id.ttt_item8:

                builder.setMessage(DialogHelper.beginMessage(builder, R.string.hlp_8, true)
                        .append(getString(R.string.hlp_10)).append("\n\n").toString());

                builder.setPositiveButton(R.string.ok_btn_text, new MarketDialogListener(this, 10));

                alert = builder.create();
                alert.show();

                messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setTextSize(14);

                return true;

            case R.id.ttt_item9:

                builder.setMessage(DialogHelper.beginMessage(builder, R.string.tag_activity_title, true).append(getString(R.string.medsigninfo)).append("\n\n").toString());

                builder.setPositiveButton(R.string.ok_btn_text, new MarketDialogListener(this, 7));

                alert = builder.create();
                alert.show();

                messageText = (TextView) alert.findViewById(android.R.id.message);
                messageText.setTextSize(14);

                return true;

            // The up arrow closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onMenuItemSelected(featureId, menuItem);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {

        AlertDialog.Builder builder;

        // The user confirms first. The tag object goes to DialogActionListener, which handles the
        // write after OK.
        Tag detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        // Ndef.get returns null when the tag does not support NDEF, so that case and read-only
        // tags both end at the toast.
        Ndef ndef = Ndef.get(detectedTag);

        // The tag can't take NDEF data or is read-only
        if (ndef == null || !ndef.isWritable()) {

            Toast.makeText(context, R.string.write_nwrite_toast, Toast.LENGTH_LONG).show();

        } else {

            builder = new AlertDialog.Builder(this);

            // OK passes action 8, this activity and the tag to DialogActionListener. Checking the
            // tag here keeps unusable tags from reaching that dialog.
            DialogHelper.configure(builder, R.string.write_msg8, R.string.write_msg9, true)
                    .setPositiveButton(R.string.ok_btn_text, new DialogActionListener(8, this, detectedTag))
                    .setNegativeButton(R.string.cancel_button, new ConstantDialogListener(14));

            // This confirmation dialog is not stored in a field, unlike the others, so onDestroy
            // does not dismiss it.
            builder.create().show();

        }
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {

        super.onConfigurationChanged(config);

        try {
            // Each configuration change asks for portrait again; any exception from that request
            // is ignored.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        // The PRO package gets its own menu resource; both menus are handled in
        // onMenuItemSelected.
        if (packageName.equals("com.norvato.NFC_ReTAG_PRO")) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_tag_activity_pro, menu);
        } else {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_tag_activity_lite, menu);
        }

        return true;
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();
        // After the database closes, the dialogs still open are dismissed so their windows are not
        // left attached to a finished activity.
        dbAdapter.closeDatabase();

        if (alert != null) {
            alert.dismiss();
        }

        if (dialog != null) {
            dialog.dismiss();
        }

        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public final void onPause() {

        super.onPause();

        if (mNfcAdapter != null) {
            // Foreground dispatch must be turned off before the activity leaves the foreground. It
            // is turned on again in onResume, so scans reach this screen only while it is visible.
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reopens the database after a pause; onStart also opens it on the way here.
        dbAdapter.openDatabase();

        if (mNfcAdapter != null) {
            // With null filters and tech lists, every found tag goes to this activity, so
            // onNewIntent must reject unsuitable tags itself. A null adapter means the device has
            // no NFC, and nothing is enabled.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {

        // Keys match those read in onCreate, which casts the values back to Long, String and
        // Integer.
        outState.putSerializable("Tag_ID", mTag_ID);
        outState.putSerializable("Tag_NAME", mTagName);
        outState.putSerializable("mCycle_ID", mCycle_ID);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // onCreate normally has already created the adapter; this only rebuilds it when missing,
        // then opens it.
        if (dbAdapter == null) {
            dbAdapter = new TAGDBAdapter(this);
        }

        dbAdapter.openDatabase();
    }

    // Builds the payload content
    public final String buildPayloadText() {

        String payloadText;

        // Rows are addressed as activityTableUri/<cycle id>/<tag id>. mCycle_ID and mTag_ID
        // must be loaded before this runs.
        mTagsUri = Uri.withAppendedPath(Uri.withAppendedPath(TagDB_Provider.activityTableUri, String.valueOf(mCycle_ID)), String.valueOf(mTag_ID));

        final String Columns[] = new String[]
                {"_id", "activity_a", "parameter"};

        // No selection or sort order is passed, so rows come in the order the provider returns
        // them, and that order is kept in the payload.
        c = getBaseContext().getContentResolver().query(mTagsUri, Columns, null, null, null);

        payloadText = "";

        // A null cursor or zero rows leaves the payload as "".
        if (c != null && c.getCount() > 0) {
            // Extract or load data from cursor
            c.moveToFirst();

            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);

                mActivityTitle = c.getString(c.getColumnIndexOrThrow("activity_a"));
                String activityParameter = c.getString(c.getColumnIndexOrThrow("parameter"));
                // Degree signs are removed from parameters because the degree sign separates
                // fields; titles are not changed.
                activityParameter = activityParameter.replace("\u00b0", "");

                // The separator goes between pairs but not after the last one. Example: rows
                // (Wifi, "on") and (Vol, "5°") give "Wifi°on°Vol°5".
                if (c.isLast()) {
                    payloadText += mActivityTitle + "\u00b0" + activityParameter;
                } else {
                    payloadText += mActivityTitle + "\u00b0" + activityParameter + "\u00b0";
                }

            }

        }

        if (c != null) {
            c.close();
        }

        // mActivityTitle is left holding the last row's title.
        return payloadText;
    }

    // Creates the payload record
    public final NdefRecord createPayloadRecord() {

        // Queries the provider again at write time, so the record matches the current rows even if
        // they changed after onCreate computed payloadSize.
        String payloadText = buildPayloadText();

        byte[] payload = payloadText.getBytes(Charset.forName("UTF-8"));

        Log.e("NfcWriter", "Payload bytes: " + payload.length);

        // External-type record with type "nfc_retag:tag", an empty id and the UTF-8 payload.
        return new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, "nfc_retag:tag".getBytes(Charset.forName("UTF-8")),
                emptyBytes, payload);
    }

    /**
     * Writes a message holding only the payload record, with no application record.
     */
    public static void writePayloadOnly(Write_ActivityTag activity, Tag tag) throws FormatException, IOException {

        NdefMessage message = new NdefMessage(new NdefRecord[]{
                activity.createPayloadRecord()//add the payload
        });

        Ndef ndef = Ndef.get(tag);

        if (ndef != null && ndef.isWritable()) {
            // The connection is closed even when the write throws. FormatException and IOException
            // reach the caller and skip the success toast.
            ndef.connect();
            try {
                ndef.writeNdefMessage(message);
            } finally {
                ndef.close();
            }

            // Shown only after a successful write; a tag that is not NDEF or not writable leads to
            // no write and no toast.
            Toast.makeText(context, R.string.write_toast, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The payload record comes first, then an Android Application Record for this package, which
     * makes Android open that package when it reads the tag.
     */
    public static void writeTag(Write_ActivityTag activity, Tag tag) throws FormatException, IOException {
        NdefMessage message = new NdefMessage(new NdefRecord[]{
                activity.createPayloadRecord(),//add the payload and then the App Record
                NdefRecord.createApplicationRecord(packageName)
        });

        Ndef ndef = Ndef.get(tag);

        if (ndef != null && ndef.isWritable()) {
            ndef.connect();
            try {
                ndef.writeNdefMessage(message);
            } finally {
                ndef.close();
            }

            Toast.makeText(context, R.string.write_toast, Toast.LENGTH_LONG).show();
        }
    }

    public static void writeTagWithUri(Write_ActivityTag activity, Tag tag) throws FormatException, IOException {
        // Builds a URI record payload: one prefix byte, then the ASCII bytes of the address, so
        // its length is the address length plus one.
        byte[] uriBytes = "tags.example/atag".getBytes(Charset.forName("US-ASCII"));
        byte[] uriPayload = new byte[uriBytes.length + 1];
        // URI identifier code 0x03 stands for "http://"
        uriPayload[0] = 3;
        System.arraycopy(uriBytes, 0, uriPayload, 1, uriBytes.length);

        // The URI record comes before the payload record; Android routes a scanned tag by its
        // first record, so the link decides what opens.
        NdefMessage message = new NdefMessage(new NdefRecord[]{
                new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], uriPayload),//add the link and then the payload
                activity.createPayloadRecord()
        });

        Ndef ndef = Ndef.get(tag);

        // Connects, writes and closes in the same way as the other helpers; only a success shows
        // the toast.
        if (ndef != null && ndef.isWritable()) {
            ndef.connect();
            try {
                ndef.writeNdefMessage(message);
            } finally {
                ndef.close();
            }

            Toast.makeText(context, R.string.write_toast, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike the other write helpers, this is an instance method. After the payload it adds two
     * application records, the FREE package name first and then the PRO one.
     */
    public final void writeTagWithFreeProRecords(Tag tag) throws FormatException, IOException {
        NdefMessage message = new NdefMessage(new NdefRecord[]{
                createPayloadRecord(),//add the payload and then the 2 App Records
                NdefRecord.createApplicationRecord("com.norvato.NFC_ReTAG_FREE"),
                NdefRecord.createApplicationRecord("com.norvato.NFC_ReTAG_PRO")
        });

        Ndef ndef = Ndef.get(tag);

        if (ndef != null && ndef.isWritable()) {
            ndef.connect();
            try {
                ndef.writeNdefMessage(message);
            } finally {
                ndef.close();
            }

            Toast.makeText(context, R.string.write_toast, Toast.LENGTH_LONG).show();
        }
    }

}
