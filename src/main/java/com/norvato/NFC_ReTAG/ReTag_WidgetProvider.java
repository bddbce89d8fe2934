package com.norvato.NFC_ReTAG;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class ReTag_WidgetProvider extends AppWidgetProvider
{
	public TAGDBAdapter tdb;
	public String iconId;
	public int iconResId;

	// Triggered when user deletes a widget
	@Override
	public final void onDeleted(Context context, int[] appWidgetIds)
	{
		// Each widget id is deleted separately. An SQLException for one id is logged and the
		// remaining ids are still processed.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++)
		{
			try
			{
				tdb = new TAGDBAdapter(context);
				tdb.openDatabase();
				tdb.database.delete("widget_table", "widget_id=" + appWidgetIds[i], null); // Delete this widget info from database

				Log.e("ReTag widget", "widget deleted: " + appWidgetIds[i]);
				tdb.closeDatabase();
			}
			catch (SQLException sqle)
			{
				sqle.printStackTrace();
			}
		}
		super.onDeleted(context, appWidgetIds);
	}

	// Triggered when user deletes all widgets, clear the widget table
	@Override
	public final void onDisabled(Context context)
	{
		tdb = new TAGDBAdapter(context);
		tdb.openDatabase();
		// The where clause "1" matches every row, emptying the table.
		tdb.database.delete("widget_table", "1", null); // Clean up all records in widget table
		Log.e("ReTag widget", "widget table clean up!");
		tdb.closeDatabase();
		super.onDisabled(context);
	}

	@Override
	public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Defined default icons
		iconId = "";
		// Defaults are set before the loop and reset for each widget.
		iconResId = R.drawable.ic_launcher_retag_shiny;

		// Loop through each widget and read data from embedded SQLite db
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; i++)
		{
			int appWidgetId = appWidgetIds[i];
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			iconId = "";
			iconResId = R.drawable.ic_launcher_retag_shiny;

			// Open database to read name
			Uri uri = Uri.withAppendedPath(TagDB_Provider.widgetTableUri, String.valueOf(appWidgetId));
			// These defaults apply when the widget has no row: name "Error", colour white, alpha
			// "00".
			String widgetName = "Error";
			String widgetColor = "FFFFFF";
			String widgetAlpha = "00";

			Cursor cursor = context.getContentResolver().query(uri, new String[] { "widget_name", "widget_color", "widget_alpha", "widget_icon" }, null, null, null);

			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				widgetName = cursor.getString(cursor.getColumnIndexOrThrow("widget_name"));
				widgetColor = cursor.getString(cursor.getColumnIndexOrThrow("widget_color"));
				widgetAlpha = cursor.getString(cursor.getColumnIndexOrThrow("widget_alpha"));
				iconId = cursor.getString(cursor.getColumnIndexOrThrow("widget_icon"));
			}
			if (cursor != null) cursor.close(); // Close the cursor after use
			// widget_icon holds a resource id as a decimal string. A non-numeric value is logged
			// and leaves the layout's default image.
			if (iconId != null && !"".equals(iconId)) // got an ID
			{
			    try
			    {
			        iconResId = Integer.parseInt(iconId);
                    views.setInt(R.id.widget_bg, "setImageResource", iconResId);
                }
			    catch (NumberFormatException e)
			    {
			        e.printStackTrace();
			    }
				
			}
			// The text overlay is hidden only for the two default icons.
			if (iconResId == R.drawable.ic_launcher_retag_shiny || iconResId == R.drawable.ic_launcher_retag) // default ReTag icons.
			{
				views.setInt(R.id.text_overlay, "setVisibility", View.GONE); // Change text_overlay to invisible
			}
			views.setTextViewText(R.id.widget_name, widgetName);
			// widget_color is hex without "#", so "FFFFFF" becomes "#FFFFFF". widget_alpha is
			// decimal in 0–255, so "00" gives 0, which is fully transparent.
			views.setInt(R.id.widget_icon, "setColorFilter", Color.parseColor("#" + widgetColor));
			views.setInt(R.id.widget_icon, "setImageAlpha", Integer.parseInt(widgetAlpha));
			Intent clickIntent = new Intent(context, NFC_ReTAG_receiver_widget.class);
			clickIntent.setAction("com.norvato.NFC_ReTag.ACTION_RETAG_WIDGET_CLICK");
			clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Using appWidgetId as the request code keeps one PendingIntent per widget. With a
			// shared code, FLAG_UPDATE_CURRENT would overwrite the widget id extra of all of them.
			PendingIntent pi = PendingIntent.getBroadcast(context, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			views.setOnClickPendingIntent(R.id.widget_icon, pi);
			appWidgetManager.updateAppWidget(appWidgetId, views); // Must call update for every widget
		}
	}
}
