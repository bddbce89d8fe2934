package app.listeners;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import loader.AsyncDataLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LaunchListLoader extends AsyncDataLoader {
    public LaunchListLoader(Context context) {
        super(context);
        this.context.getPackageManager();
    }

    @Override
    public final Object loadData() {
        // Each load fills lists of its own: the screen's lists, which the list on screen reads,
        // are replaced in onLoadFinished, on the main thread.
        ArrayList<String> packageNames = new ArrayList<>();
        ArrayList<String> appLabels = new ArrayList<>();
        Context context = this.context;

        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        // Sorting by display label happens before filtering, so the apps that are kept stay in
        // alphabetical order.
        Collections.sort(installedApps, new ApplicationInfo.DisplayNameComparator(packageManager));

        // only apps that can be launched are listed
        for (ApplicationInfo info : installedApps) {
            if (packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                packageNames.add(info.packageName);
                // Name and label are added together, keeping both lists on the same index.
                appLabels.add(info.loadLabel(packageManager).toString());
            }
        }
        // The new adapter, which holds both lists, is the load result.
        LaunchListAdapter listAdapter = new LaunchListAdapter(context, appLabels, packageNames, context);
        listAdapter.notifyDataSetChanged();
        return listAdapter;
    }
}
