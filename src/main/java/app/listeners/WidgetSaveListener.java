/*
 * Confirm handler that saves a choice from either the widget setup screen or the liste parameter
 * dialog, with the mode fixed by the constructor used. For Widget_config, a click returns
 * RESULT_OK with the widget id, builds the widget's RemoteViews from the name, color, icon and
 * alpha inputs, inserts one widget_table row, pushes the views to the host and finishes. For
 * liste, it turns the checked control into a value pair, adds a new activity row or updates the
 * existing one, then closes modeDialog and finishes. The shared fields are loosely typed and cast
 * back per mode, so each mode relies on its constructor having stored matching views.
 */
package app.listeners;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvato.NFC_ReTAG.NFC_ReTAG_receiver_widget;
import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.TAGDBAdapter;
import com.norvato.NFC_ReTAG.Widget_config;
import com.norvato.NFC_ReTAG.liste;

public final class WidgetSaveListener implements DialogInterface.OnClickListener {

    // 0 = save the widget settings chosen in Widget_config
    // 1 = save the parameter chosen in liste
    public final int mode;

    // --- common core fields / mode-specific fields ---
    // mode=0 (Widget_config):  owner=Widget_config, widgetId, source=ctx, primary=editTextName,
    //                          secondary=editTextUid, seekBar, toggle=radio for black color
    // mode=1 (liste):          owner=liste, source=checkbox for the seek bar value, toggle=radio ON,
    //                          widgetId, primary=radio OFF, secondary=radio toggle, seekBar
    public final Activity    owner;
    /**
     * Context in mode 0, CheckBox in mode 1; onClick casts it to match, so a different type fails
     * with ClassCastException on click.
     */
    public final Object      source;
    public final int         widgetId;
    /**
     * Declared as TextView so both EditText and RadioButton fit; mode 0 casts back to EditText,
     * mode 1 to RadioButton.
     */
    public final TextView    primary;
    public final TextView    secondary;
    public final SeekBar     seekBar;
    public final RadioButton toggle;

    public WidgetSaveListener(Widget_config owner, int widgetId, Context ctx,
                              EditText editTextName, EditText editTextUid,
                              SeekBar seekBar, RadioButton checkboxBlack) {
        // The mode follows from the constructor used: 0 here and 1 in the liste constructor.
        this.mode      = 0;
        this.owner     = owner;
        this.widgetId  = widgetId;
        this.source    = ctx;
        this.primary   = editTextName;
        this.secondary = editTextUid;
        this.seekBar   = seekBar;
        this.toggle    = checkboxBlack;
    }

    /**
     * Mode 1. Here widgetId is only passed on to saveActivity or updateActivity as a string.
     */
    public WidgetSaveListener(liste owner, CheckBox sourceCheckbox, RadioButton toggle, int widgetId, RadioButton primaryRadio, RadioButton secondaryRadio, SeekBar seekBar) {
        this.mode      = 1;
        this.owner     = owner;
        this.source    = sourceCheckbox;
        this.toggle    = toggle;
        this.widgetId  = widgetId;
        this.primary   = primaryRadio;
        this.secondary = secondaryRadio;
        this.seekBar   = seekBar;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {

        switch (this.mode) {

            // Widget_config — save widget config, write to DB, return result
            case 0:
                // 1. Send result back
                Intent intent = new Intent();
                // 'appWidgetId' is the value of AppWidgetManager.EXTRA_APPWIDGET_ID, the key the
                // widget host reads from this result; setResult has to come before finish for the
                // result to be delivered.
                intent.putExtra("appWidgetId", this.widgetId);
                ((Widget_config) this.owner).setResult(android.app.Activity.RESULT_OK, intent);
                ((Widget_config) this.owner).dialog.dismiss();

                // 2. Update widget UI
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance((Context) this.source);
                String pkg = ((Context) this.source).getPackageName();
                // The host inflates this layout, so it can only be changed through RemoteViews
                // setters like the ones below.
                RemoteViews remoteViews = new RemoteViews(pkg, R.layout.widget);

                String name = ((EditText) this.primary).getText().toString();
                String uid = ((EditText) this.secondary).getText().toString();
                int alpha = this.seekBar.getProgress();
                // The same hex string feeds the icon's color filter and the stored widget_color.
                String c = this.toggle.isChecked() ? "000000" : "FFFFFF";

                remoteViews.setTextViewText(R.id.widget_name, name);
                // parseColor needs the leading '#'; '#000000' gives opaque black.
                remoteViews.setInt(R.id.widget_icon, "setColorFilter", Color.parseColor("#" + c));
                // The selected drawable goes on widget_bg; widget_icon only gets the color filter,
                // alpha and click target.
                remoteViews.setInt(R.id.widget_bg, "setImageResource", ((Widget_config) this.owner).selectedIcon);
                int icon = ((Widget_config) this.owner).selectedIcon;
                // For these two selected icons that view is hidden.
                if (icon == R.drawable.ic_launcher_retag_shiny || icon == R.drawable.ic_launcher_retag) {
                    remoteViews.setInt(R.id.text_overlay, "setVisibility", View.GONE);
                }
                // setImageAlpha takes 0 (transparent) to 255 (opaque), so the seek bar's range has
                // to stay within that; progress 128 draws the icon about half transparent.
                remoteViews.setInt(R.id.widget_icon, "setImageAlpha", alpha);

                Intent clickIntent = new Intent((Context) this.source, NFC_ReTAG_receiver_widget.class);
                // The receiver only reacts if it matches this exact action string.
                clickIntent.setAction("com.norvato.NFC_ReTag.ACTION_RETAG_WIDGET_CLICK");
                clickIntent.putExtra("appWidgetId", this.widgetId);
                // Using widgetId as the request code gives each widget its own PendingIntent. With
                // one shared code, FLAG_UPDATE_CURRENT would let the last widget's extras replace
                // the others'. FLAG_IMMUTABLE supplies the mutability flag that newer Android
                // versions require.
                PendingIntent pendingIntent = PendingIntent.getBroadcast((Context) this.source, this.widgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(R.id.widget_icon, pendingIntent);

                // 3. Write to DB
                TAGDBAdapter dbAdapter = ((Widget_config) this.owner).dbAdapter;
                String alphaStr = String.valueOf(alpha);
                String iconStr = String.valueOf(((Widget_config) this.owner).selectedIcon);
                ContentValues values = new ContentValues();
                // Only widget_id goes in as an int; alpha and icon are stored as decimal strings,
                // so alpha 200 becomes '200'.
                values.put("widget_id", this.widgetId);
                values.put("widget_uid", uid);
                values.put("widget_name", name);
                values.put("widget_alpha", alphaStr);
                values.put("widget_color", c);
                values.put("widget_icon", iconStr);
                dbAdapter.database.insert("widget_table", null, values);

                // The widget changes on screen only once this runs, after the database row is
                // written.
                appWidgetManager.updateAppWidget(this.widgetId, remoteViews);
                // Closes the screen's cursor before finish; it may be null if none was opened.
                Cursor cursor = ((Widget_config) this.owner).cursor;
                if (cursor != null) {
                    cursor.close();
                }
                ((Widget_config) this.owner).finish();
                break;

            // liste — mode dialog "set parameter"; an entry id of -1 adds a new entry
            case 1:
                // Checks run in priority order: the checkbox for a numeric value wins, then the
                // ON, OFF and Toggle radios. If nothing is checked, nothing is saved, but the
                // dialog still closes and the activity finishes.
                if (((CheckBox) this.source).isChecked()) {
                    // The progress string is passed as both value arguments, so progress 7 saves
                    // the pair '7', '7'.
                    String progress = String.valueOf(this.seekBar.getProgress());
                    // An activityId of -1 means there is no row yet, so a new entry is added. Any
                    // other value updates that row.
                    if (((liste) this.owner).activityId == -1) {
                        ((liste) this.owner).saveActivity(String.valueOf(this.widgetId), ((liste) this.owner).tagId, progress, progress, liste.cycleId);
                    } else {
                        ((liste) this.owner).updateActivity(((liste) this.owner).activityId,
                                ((liste) this.owner).tagId, String.valueOf(this.widgetId), progress, progress);
                        android.util.Log.v("NFC ReTag", "Parameter: " + progress);
                    }
                    android.util.Log.v("NFC ReTag", "Parameter: " + progress);
                } else if (((RadioButton) this.toggle).isChecked()) {
                    // saveActivity takes the widget id string first and cycleId last, while
                    // updateActivity starts with activityId and tagId, so the argument order
                    // differs between the two calls. ON is stored as '-20', 'ON'.
                    if (((liste) this.owner).activityId != -1) {
                        ((liste) this.owner).updateActivity(((liste) this.owner).activityId,
                                ((liste) this.owner).tagId, String.valueOf(this.widgetId), "-20", "ON");
                        android.util.Log.v("NFC ReTag", "Parameter: ON");
                    } else {
                        ((liste) this.owner).saveActivity(String.valueOf(this.widgetId), ((liste) this.owner).tagId, "-20", "ON", liste.cycleId);
                    }
                } else if (((RadioButton) this.primary).isChecked()) {
                    // OFF is stored as '-10', 'OFF'.
                    if (((liste) this.owner).activityId != -1) {
                        ((liste) this.owner).updateActivity(((liste) this.owner).activityId,
                                ((liste) this.owner).tagId, String.valueOf(this.widgetId), "-10", "OFF");
                        android.util.Log.v("NFC ReTag", "Parameter: OFF");
                    } else {
                        ((liste) this.owner).saveActivity(String.valueOf(this.widgetId), ((liste) this.owner).tagId, "-10", "OFF", liste.cycleId);
                    }
                } else if (((RadioButton) this.secondary).isChecked()) {
                    // Toggle is stored as '-30', 'Toggle'.
                    if (((liste) this.owner).activityId != -1) {
                        ((liste) this.owner).updateActivity(((liste) this.owner).activityId,
                                ((liste) this.owner).tagId, String.valueOf(this.widgetId), "-30", "Toggle");
                        android.util.Log.v("NFC ReTag", "Parameter: OFF");
                    } else {
                        ((liste) this.owner).saveActivity(String.valueOf(this.widgetId), ((liste) this.owner).tagId, "-30", "Toggle", liste.cycleId);
                    }
                    android.util.Log.v("NFC ReTag", "Parameter: toggle");
                }
                ((liste) this.owner).modeDialog.dismiss();
                ((liste) this.owner).finish();
                break;

            default:
                break;
        }
    }
}
