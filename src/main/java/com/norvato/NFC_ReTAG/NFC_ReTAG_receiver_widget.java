/*
 * Handles a home-screen widget broadcast by looking up the widget's stored widget_uid through the
 * content provider. It then starts the trigger handler with that UID and fixed trigger type and
 * mode values.
 */
package com.norvato.NFC_ReTAG;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class NFC_ReTAG_receiver_widget extends BroadcastReceiver {


        @Override
        public final void onReceive(Context context, Intent intent) {

                Bundle extras = intent.getExtras();
                if(extras!=null) {
                        // With no ID extra this is INVALID_APPWIDGET_ID, and that value is still
                        // appended to the query URI.
                        int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                                AppWidgetManager.INVALID_APPWIDGET_ID);


                        // The widget ID becomes the last path segment, so the query targets that
                        // widget's row in the widget table.
                        Uri uriWidgets = Uri.withAppendedPath(TagDB_Provider.widgetTableUri, String.valueOf(appWidgetId));

                        String[] col = {"widget_uid"};

                        Cursor cursor = context.getContentResolver().query(uriWidgets, col, null, null, null);

                        // "NO UID" is sent when the query returns null or no rows; with several
                        // rows only the first is read.
                        String UID = "NO UID";

                        if (cursor != null && (cursor.getCount() > 0)) {
                                cursor.moveToFirst();
                                UID = cursor.getString(
                                        cursor.getColumnIndexOrThrow("widget_uid")
                                );
                        }
                        if (cursor != null) {
                                cursor.close();
                        }

                        Intent i = new Intent(context, NFC_ReTAG_trigger_handler.class);
                        // A receiver has no activity task of its own, so starting an activity from
                        // its context needs FLAG_ACTIVITY_NEW_TASK.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("RETAG_TRIGGER_TYPE", 7);
                        i.putExtra("RETAG_TRIGGER_MODE", 2);
                        i.putExtra("RETAG_UID", UID);
                        context.startActivity(i);
                }
                else
                {
                        Log.e("ReTag widget receiver","ERROR: extras is null");
                }

        }



}
