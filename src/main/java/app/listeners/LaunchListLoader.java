package app.listeners;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.norvato.NFC_ReTAG.Show_Launch_List;
import loader.AsyncDataLoader;

import java.util.Collections;
import java.util.List;

public final class LaunchListLoader extends AsyncDataLoader {
    public LaunchListLoader(Context context) {
        super(context);
        this.context.getPackageManager();
    }

    @Override
    public final Object loadData() {
        // Clearing first keeps a reload from appending duplicate entries.
        Show_Launch_List.packageNames.clear();
        Show_Launch_List.appLabels.clear();
        Context context = this.context;

        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        // Sorting by display label happens before filtering, so the apps that are kept stay in
        // alphabetical order.
        Collections.sort(installedApps, new ApplicationInfo.DisplayNameComparator(packageManager));

        // only apps that can be launched are listed
        for (ApplicationInfo info : installedApps) {
            if (packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                Show_Launch_List.packageNames.add(info.packageName);
                // Name and label are added together, keeping both lists on the same index.
                Show_Launch_List.appLabels.add(info.loadLabel(packageManager).toString());
            }
        }
        // The new adapter is stored in Show_Launch_List and also returned as the load result.
        Show_Launch_List.listAdapter = new LaunchListAdapter(context, Show_Launch_List.appLabels, context);
        Show_Launch_List.listAdapter.notifyDataSetChanged();
        return Show_Launch_List.listAdapter;
    }
}
