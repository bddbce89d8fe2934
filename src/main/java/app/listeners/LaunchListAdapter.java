/*
 * Shows one row per launchable app, with the app's label and its icon drawn left of the text. The
 * constructor hands the label list to ArrayAdapter, which sets the row count. getView, however,
 * reads each row's label and package name from the static lists on Show_Launch_List, so those
 * lists must match the adapter's by position.
 */
package app.listeners;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.Show_Launch_List;

import java.util.ArrayList;

public final class LaunchListAdapter extends ArrayAdapter<String> {
    public LaunchListAdapter(Context context, ArrayList<String> labels, ArrayList<String> packageNames, Context appContext) {
        super(context, R.layout.application_single_list_item, labels);
        this.labels = labels;
        this.packageNames = packageNames;
        this.appContext = appContext;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        super.getView(position, convertView, parent);
        // A row is inflated only when the list has no recycled view to give back.
        if (convertView == null) {
            convertView = Show_Launch_List.inflater.inflate(R.layout.application_single_list_item, parent, false);
        }
        PackageManager packageManager = appContext.getPackageManager();
        TextView applicationLabel = (TextView) convertView.findViewById(R.id.application_label);
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(Show_Launch_List.packageNames.get(position), 0);
            Drawable icon = packageManager.getApplicationIcon(applicationInfo);
            try {
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to a
                // 96 by 96 square first.
                icon.setBounds(0, 0, 96, 96);
                applicationLabel.setCompoundDrawables(icon, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        applicationLabel.setText(Show_Launch_List.appLabels.get(position));
        return convertView;
    }

    public final Context appContext;
    public final ArrayList<String> labels;
    public final ArrayList<String> packageNames;

}
