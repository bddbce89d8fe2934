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

/**
 * Shows one launchable app per row. Package names and labels come from Show_Launch_List's static
 * lists by position, so those two lists must stay index-aligned.
 */
public final class LaunchListAdapter extends ArrayAdapter<String> {
    public LaunchListAdapter(Context context, ArrayList<String> arraylist, Context context2) {
        super(context, R.layout.application_single_list_item, arraylist);
        appContext = context2;
    }

    @Override
    public final View getView(int position, View paramView, ViewGroup paramViewGroup) {
        super.getView(position, paramView, paramViewGroup);
        // A recycled row is reused as given. Otherwise a new one is inflated.
        if (paramView == null) {
            paramView = Show_Launch_List.inflater.inflate(R.layout.application_single_list_item, paramViewGroup, false);
        }
        PackageManager packageManager = appContext.getPackageManager();
        TextView applicationLabel = (TextView) paramView.findViewById(R.id.application_label);
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo((String) Show_Launch_List.packageNames.get(position), 0);
            Drawable localDrawable = packageManager.getApplicationIcon(applicationInfo);
            try {
                // setCompoundDrawables uses the drawable's own bounds, so they are set first. Here
                // that is 96×96 pixels.
                localDrawable.setBounds(0, 0, 96, 96);
                applicationLabel.setCompoundDrawables(localDrawable, null, null, null);
            } catch (Exception paramViewGroupError) {
                paramViewGroupError.printStackTrace();
            }
        } catch (PackageManager.NameNotFoundException paramViewGroupError) {
            paramViewGroupError.printStackTrace();
        }
        applicationLabel.setText((CharSequence) Show_Launch_List.appLabels.get(position));
        return paramView;
    }

    public final Context appContext;

}
