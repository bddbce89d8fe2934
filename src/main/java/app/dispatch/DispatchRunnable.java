/*
 * Wraps many small deferred tasks in a single Runnable: the integer kind chosen at construction
 * picks a branch in run, and that branch casts the stored target to the type it needs and acts on
 * it. The branches share no state beyond the two final fields. Some delegate to private helpers
 * (delayed finishing of two activities, a locked hand-off, worker delegation and cancel
 * notification), and case 0 uses readInvalidatedTableIds. The tasks range from refreshing a table
 * invalidation log and completing background work results to toasts, measurement start-up and
 * background handling, license-check timeouts and ad-load failure notices. Nothing is checked at
 * construction, so a target of the wrong type fails with ClassCastException only when run
 * executes.
 */
package app.dispatch;

import apimanager.ApiCallDispatcher;
import apimanager.ClientConnection;
import apimanager.PendingApiCall;
import apimanager.SignInCoordinator;

import apiclient.ApiClient;

import appset.AppSetIdStore;

import callbacks.SignOutCallback;

import constraints.ConstraintsTracker;

import futures.PendingResult;

import gmsbase.ConnectionStatus;
import gmsbase.DismissibleDialogFragment;

import gmsclient.Checks;

import launcher.ActivityLauncher;

import app.listeners.AutomodeRunnable;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.lifecycle.p_2;
import androidx.work.Worker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import licensing.LicenseCheck;
import licensing.LicenseValidation;
import licensing.TimeoutTask;

import measurement.BackgroundTask;
import measurement.ConfigSource;
import measurement.DelayedTask;
import measurement.EngagementTracker;
import measurement.EventLogger;
import measurement.EventProcessor;
import measurement.LocalStore;
import measurement.LongPreference;
import measurement.MeasurementFlags;
import measurement.MeasurementHost;
import measurement.MeasurementLogger;
import measurement.MeasurementSettings;
import measurement.MeasurementStorage;
import measurement.RegistrationTracker;
import measurement.ScheduleManager;
import measurement.SessionController;
import measurement.SyncState;
import measurement.UploadHelper;
import measurement.UploadManager;
import measurement.UploadTrigger;

import com.google.android.gms.ads.internal.client.zzbh;
import com.google.android.gms.ads.internal.client.zzew;
import com.google.android.gms.ads.internal.util.client.zzm;
import com.google.android.gms.internal.ads.KA;
import com.google.android.gms.internal.measurement.e4;
import com.google.android.gms.internal.measurement.j1_2;
import com.google.firebase.crash.FirebaseCrash;
import com.norvato.NFC_ReTAG.R;
import com.norvato.NFC_ReTAG.NFC_ReTAG_trigger_handler;
import com.norvato.NFC_ReTAG.TagEdit;
import com.norvato.NFC_ReTAG.automode;
import com.norvato.NFC_ReTAG.info;
import com.norvato.NFC_ReTAG.info_activitytag;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import adload.LoadRequest;

import helpers.DialogHelper;

import sqlite.DatabaseWrapper;

import sqlquery.SimpleQuery;

import startup.StartupCallback;

import taskrunner.CancelListener;
import taskrunner.CancelListenerHolder;

import workcore.FailureResult;
import workcore.RetryResult;
import workcore.WorkLogger;
import workcore.WorkResult;

import workimpl.WorkManagerInstance;

import workspec.WorkSpecRecord;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the switch branch in run; values 0 to 27 have their own case and any other value
     * falls to the default branch.
     */
    public final int kind;
    /**
     * Cast in run to the type the selected branch expects, so it must match kind.
     */
    public final Object target;

    /**
     * General constructor; the caller must pair kind with a target of the matching type.
     */
    public DispatchRunnable(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Fixes kind to 4; only the target is kept.
     */
    public DispatchRunnable(ApiCallDispatcher dispatcher, PendingApiCall target) {
        this.kind = 4;
        this.target = target;
    }

    /**
     * Fixes kind to 21, so run calls processQueue on the trigger's manager; the flag is not
     * stored.
     */
    public DispatchRunnable(UploadTrigger target, boolean flag) {
        this.kind = 21;
        this.target = target;
    }

    /**
     * Fixes kind to 23, the upload start-up sequence in run; the callback is not stored.
     */
    public DispatchRunnable(UploadManager target, StartupCallback callback) {
        this.kind = 23;
        this.target = target;
    }

    private final void finishInfoAfterDelay() {
        // Blocks the calling thread for about ten seconds of wall-clock time before finishing the
        // activity.
        long end = System.currentTimeMillis() + 10000L;
        // wait can return before the timeout, so the remaining time is recomputed each round and
        // the loop only ends once the deadline has passed.
        while (System.currentTimeMillis() < end) {
            synchronized (this) {
                try {
                    long remaining = end - System.currentTimeMillis();
                    // wait(0) would block with no timeout
                    if (remaining > 0L) {
                        // wait needs this object's monitor, which is why it runs inside the
                        // synchronized block.
                        wait(remaining);
                    }
                } catch (Exception e) {}
            }
        }
        ((info) target).finish();
    }

    /**
     * Same ten-second blocking delay as finishInfoAfterDelay, for the other activity type.
     */
    private final void finishInfoActivityAfterDelay() {
        long end = System.currentTimeMillis() + 10000L;
        while (System.currentTimeMillis() < end) {
            synchronized (this) {
                try {
                    long remaining = end - System.currentTimeMillis();
                    // wait(0) would block with no timeout
                    if (remaining > 0L) {
                        wait(remaining);
                    }
                } catch (Exception e) {}
            }
        }
        ((info_activitytag) target).finish();
    }

    /**
     * Takes the stored value and resets the field while holding the target's lock, so no other
     * holder of that lock sees the field between the read and the reset; the hand-off call runs
     * only after the lock is released.
     */
    private final void deliverPendingResult() {
        Object pending;
        synchronized (((p_2) target).a) {
            pending = ((p_2) target).e;
            ((p_2) target).e = p_2.j;
        }
        ((p_2) target).i(pending);
    }

    /**
     * Runs the delegate worker named in the input data only when its constraints hold, and
     * otherwise sets a failure or retry result.
     */
    private final void delegateWork() {
        ConstraintTrackingWorker worker = (ConstraintTrackingWorker) this.target;
        String className = worker.getInputData().getString("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
        FailureResult failure;
        // A missing or empty class name has nothing to delegate to and ends in a failure result.
        if (TextUtils.isEmpty(className)) {
            WorkLogger.get().error(ConstraintTrackingWorker.w, "No worker to delegate to.");
            failure = new FailureResult();
        } else {
            // The factory result is kept on the worker before the null check; a null delegate
            // falls through to the failure path after this block.
            if ((worker.v = worker.getWorkerFactory().a(worker.getApplicationContext(), className, worker.r)) != null) {
                WorkSpecRecord workSpec = WorkManagerInstance.getInstance(worker.getApplicationContext())
                        .workDatabase.workSpecDao().getWorkSpec(worker.getId().toString());
                // Without a stored work spec the constraints cannot be evaluated, so a failure is
                // set at once.
                if (workSpec == null) {
                    FailureResult missing = new FailureResult();
                    worker.u.set(missing);
                    return;
                }
                ConstraintsTracker tracker = new ConstraintsTracker(worker.getApplicationContext(), worker.getTaskExecutor(), worker);
                // The tracker is given only this worker's spec, so the check below concerns this
                // one id.
                tracker.replace(Collections.singletonList(workSpec));
                // When the constraints hold, the delegate is started and completion is left to the
                // listener; otherwise the code after this block asks for a retry.
                if (tracker.areAllConstraintsMet(worker.getId().toString())) {
                    WorkLogger.get().debug(ConstraintTrackingWorker.w, DialogHelper.concat("Constraints met for delegate ", className));
                    try {
                        PendingResult innerFuture = worker.v.startWork();
                        // The listener runs on the background executor once the delegate's future
                        // completes.
                        innerFuture.addListener(new KA(worker, innerFuture, 12, false), worker.getBackgroundExecutor());
                        return;
                    } catch (Throwable e) {
                        WorkLogger logger = WorkLogger.get();
                        String tag = ConstraintTrackingWorker.w;
                        logger.debug(tag, DialogHelper.concat("Delegated worker ", className, " threw exception in startWork."), e);
                        // A throwing startWork is turned into a retry when the flag read under
                        // this lock is set, and into a failure otherwise.
                        synchronized (worker.s) {
                            if (worker.t) {
                                WorkLogger.get().debug(tag, "Constraints were unmet, Retrying.");
                                RetryResult retry = new RetryResult();
                                worker.u.set(retry);
                            } else {
                                FailureResult failed = new FailureResult();
                                worker.u.set(failed);
                            }
                            return;
                        }
                    }
                }
                WorkLogger.get()
                        .debug(ConstraintTrackingWorker.w,
                        DialogHelper.concat("Constraints not met for delegate ", className, ". Requesting retry."));
                // Reached when the constraints are not met.
                RetryResult retry = new RetryResult();
                worker.u.set(retry);
                return;
            }
            WorkLogger.get().debug(ConstraintTrackingWorker.w, "No worker to delegate to.");
            failure = new FailureResult();
        }
        worker.u.set(failure);
    }

    /**
     * Reading and invoking the listener under the holder's lock keeps the listener from changing
     * between the null check and the call.
     */
    private final void cancelPending() {
        synchronized (((CancelListenerHolder) target).lock) {
            CancelListener listener = (CancelListener) ((CancelListenerHolder) target).listener;
            if (listener != null) {
                listener.onCanceled();
            }
        }
    }

    // Runs the task selected by kind on the stored target.
    @Override
    public void run() {
        // Each case returns directly, so there is no fall-through between cases.
        switch (this.kind) {
            case 0:
                {
                    // Refreshes invalidated tables while holding the database close lock
                    TableInvalidationTracker tracker = (TableInvalidationTracker) this.target;
                    // The read side of the close lock is held for the whole refresh so the
                    // database is not closed mid-read; the early returns inside try still release
                    // it in finally.
                    Lock lock = tracker.database.closeLock.readLock();
                    Set set = null;
                    lock.lock();
                    try {
                        // Skips the refresh when the tracker cannot be set up.
                        if (!tracker.ensureInitialized()) {
                            return;
                        }
                        // Clears the pending flag atomically, so only one run proceeds per set of
                        // the flag; if it was already false there is nothing to refresh.
                        if (!tracker.pendingRefresh.compareAndSet(true, false)) {
                            return;
                        }
                        // Skipped while the writable connection is inside a transaction.
                        if (((SQLiteDatabase) tracker.database.openHelper.getWritableDatabase().database).inTransaction()) {
                            return;
                        }
                        RoomStore database = tracker.database;
                        // With write-ahead logging the read and the log cleanup are wrapped in one
                        // transaction so they succeed or fail together; without it they run
                        // directly.
                        if (!database.writeAheadLogging) {
                            set = readInvalidatedTableIds();
                        } else {
                            DatabaseWrapper db = database.openHelper.getWritableDatabase();
                            db.beginTransaction();
                            try {
                                set = readInvalidatedTableIds();
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                        }
                    } catch (IllegalStateException | SQLiteException e) {
                        // On these exceptions set stays null, so the observer step below is
                        // skipped.
                        Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
                    } finally {
                        lock.unlock();
                    }
                    // Observers are touched only when at least one table id was read, and only
                    // after the close lock has been released.
                    if (set != null && !set.isEmpty()) {
                        synchronized (tracker.observers) {
                            Iterator iterator = tracker.observers.iterator();
                            if (iterator.hasNext()) {
                                ((Map.Entry) iterator.next()).getValue();
                                throw null;
                            }
                            return;
                        }
                    }
                    return;
                }
            case 1:
                ((ClientConnection) this.target).handleConnected();
                return;
            case 2:
                {
                    // Disconnects the client belonging to the signed-out connection, with a reason
                    // string built from its class name.
                    ApiClient client = ((ClientConnection) ((SignOutCallback) this.target).connection).client;
                    client.disconnect(client.getClass().getName().concat(" disconnecting because it was signed out."));
                    return;
                }
            // Reports a ConnectionStatus with code 4 to the coordinator's result callback.
            case 3:
                ((SignInCoordinator) this.target).resultCallback.reportResult(new ConnectionStatus(4));
                return;
            case 4:
                throw null;
            case 5:
                {
                    Worker worker = (Worker) this.target;
                    // Any Throwable from doWork is passed to setException instead of leaving run,
                    // so the executing thread is not ended by it.
                    try {
                        WorkResult result = worker.doWork();
                        worker.r.set(result);
                    } catch (Throwable e) {
                        worker.r.setException(e);
                    }
                    return;
                }
            case 6:
                {
                    AppSetIdStore store = (AppSetIdStore) this.target;
                    // A missing timestamp reads as -1, which stands for never used and leads to no
                    // clearing.
                    long lastUsed = AppSetIdStore.preferences((Context) store.context).getLong("app_set_id_last_used_time", -1L);
                    long expiry;
                    // The expiry is the last-used time plus a fixed offset; it is computed only
                    // when a timestamp exists.
                    if (lastUsed != -1L) {
                        expiry = lastUsed + 33696000000L;
                    } else {
                        expiry = -1L;
                    }
                    // Clears only once the current time is past the expiry; for example a
                    // last-used time of 1000 gives an expiry of 1000 plus the offset, and the ID
                    // stays until that moment passes.
                    if (expiry != -1L && System.currentTimeMillis() > expiry) {
                        Context context = (Context) store.context;
                        // The ID and its timestamp are removed in two separate commits; a failed
                        // commit is logged and does not stop the second removal.
                        if (!AppSetIdStore.preferences(context).edit().remove("app_set_id").commit()) {
                            String packageName = String.valueOf(context.getPackageName());
                            Log.e("AppSet",
                                    packageName.length() != 0 ? "Failed to clear app set ID generated for App ".concat(packageName)
                                    : new String("Failed to clear app set ID generated for App "));
                        }
                        // The timestamp is removed through the app_set_id_storage preferences
                        // file.
                        if (!context.getSharedPreferences("app_set_id_storage", 0).edit()
                                .remove("app_set_id_last_used_time").commit()) {
                            String packageName = String.valueOf(context.getPackageName());
                            Log.e("AppSet",
                                    packageName.length() != 0 ? "Failed to clear app set ID last used time for App ".concat(packageName)
                                    : new String("Failed to clear app set ID last used time for App "));
                        }
                    }
                    return;
                }
            case 7:
                {
                    // Shows the already_in_db message as a long toast centred on the screen.
                    Context context = (NFC_ReTAG_trigger_handler) this.target;
                    Toast toast = Toast.makeText(context.getApplicationContext(), context.getString(R.string.already_in_db), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
            case 8:
                {
                    Context context = (TagEdit) this.target;
                    // Shows the beam_sent message briefly and logs at verbose level.
                    Toast.makeText(context, context.getString(R.string.beam_sent), Toast.LENGTH_SHORT).show();
                    Log.v("SAFA", "push OK");
                    return;
                }
            case 9:
                {
                    AutomodeRunnable runnable = (AutomodeRunnable) this.target;
                    automode activity = runnable.owner.context;
                    StringBuilder builder = new StringBuilder();
                    automode owner = runnable.owner;
                    DialogHelper.appendString(owner, R.string.wifi, builder, ": ");
                    // The message is the label added by appendString followed by the
                    // parameter_error text, shown as a long toast at the bottom of the screen.
                    Toast toast = Toast.makeText(activity, builder.append(owner.context.getString(R.string.parameter_error)).toString(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    toast.show();
                    return;
                }
            case 10:
                {
                    AutomodeRunnable runnable = (AutomodeRunnable) this.target;
                    // Long centred toast that prefixes the localized open_media label to a fixed
                    // English hint about the media folders.
                    Toast toast = Toast.makeText(runnable.owner.context,
                            "ReTag " + runnable.owner.getString(R.string.open_media)
                            + ": No app could handle the request! Please try content from the AUDIO, VIDEO or IMAGE FOLDER!",
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    toast.show();
                    return;
                }
            case 11:
                {
                    ActivityLauncher launcher = (ActivityLauncher) this.target;
                    automode activity = launcher.owner.context;
                    StringBuilder builder = new StringBuilder();
                    // The error text ends with the launcher's label in parentheses.
                    DialogHelper.appendString(launcher.owner, R.string.error_launch_app, builder, " (");
                    Toast.makeText(activity, builder.append(launcher.label).append(")").toString(), Toast.LENGTH_LONG).show();
                    return;
                }
            case 12:
                {
                    AutomodeRunnable runnable = (AutomodeRunnable) this.target;
                    automode activity = runnable.owner.context;
                    StringBuilder builder = new StringBuilder();
                    automode owner = runnable.owner;
                    // Same message pattern as case 9, using the set_alarm label.
                    DialogHelper.appendString(owner, R.string.set_alarm, builder, ": ");
                    Toast.makeText(activity, builder.append(owner.context.getString(R.string.parameter_error)).toString(), Toast.LENGTH_LONG).show();
                    return;
                }
            case 13:
                {
                    AutomodeRunnable runnable = (AutomodeRunnable) this.target;
                    automode activity = runnable.owner.context;
                    StringBuilder builder = new StringBuilder();
                    automode owner = runnable.owner;
                    // Same message pattern as case 9, using the set_timer label.
                    DialogHelper.appendString(owner, R.string.set_timer, builder, ": ");
                    Toast.makeText(activity, builder.append(owner.context.getString(R.string.parameter_error)).toString(), Toast.LENGTH_LONG).show();
                    return;
                }
            // Both delayed-finish cases block the thread running this task for about ten seconds.
            case 14:
                finishInfoAfterDelay();
                return;
            case 15:
                finishInfoActivityAfterDelay();
                return;
            case 16:
                androidx.activity.c_2.g((androidx.activity.c_2) this.target);
                return;
            case 17:
                {
                    DismissibleDialogFragment fragment = (DismissibleDialogFragment) this.target;
                    Dialog dialog = fragment.dialog;
                    // Dismisses only when the fragment currently holds a dialog.
                    if (dialog != null) {
                        fragment.onDismiss(dialog);
                    }
                    return;
                }
            case 18:
                {
                    ((androidx.fragment.app.p_2) this.target).G();
                    return;
                }
            case 19:
                deliverPendingResult();
                return;
            case 20:
                delegateWork();
                return;
            case 21:
                ((UploadTrigger) this.target).manager.processQueue();
                return;
            case 22:
                {
                    BackgroundTask task = (BackgroundTask) this.target;
                    j1_2 sessionRef = task.sessionRef;
                    ((SessionController) sessionRef.o).assertOnWorkerThread();
                    SessionController session = (SessionController) sessionRef.o;
                    MeasurementLogger logger = ((MeasurementHost) session.host).logger;
                    MeasurementHost.requireInitialized(logger);
                    logger.info.log("Application going to the background");
                    MeasurementHost host = (MeasurementHost) session.host;
                    MeasurementStorage storage = host.storage;
                    MeasurementHost.requireReady(storage);
                    // The background flag in storage and the session's backgrounded field are both
                    // set before engagement is recorded.
                    storage.backgroundFlag.set(true);
                    session.assertOnWorkerThread();
                    session.backgrounded = true;
                    // Unless engagement tracking is off, the pending engagement timer is cancelled
                    // and the elapsed time is recorded at once.
                    if (!host.config.isEngagementTrackingOff()) {
                        EngagementTracker engagementTracker = session.engagementTracker;
                        ((DelayedTask) engagementTracker.timer).cancel();
                        engagementTracker.recordEngagement(task.elapsedTime, false, false);
                    }
                    e4.n.m.zza();
                    // The flag chooses between only logging the timestamp at debug level and
                    // logging an _ab event with origin auto at that timestamp; exactly one of the
                    // two happens.
                    boolean logTimestamp = host.config.isEnabled(null, MeasurementFlags.BACKGROUND_TIMESTAMP_LOGGING);
                    long timestamp = task.timestamp;
                    if (logTimestamp) {
                        MeasurementLogger backgroundLogger = host.logger;
                        MeasurementHost.requireInitialized(backgroundLogger);
                        Long boxedTimestamp = timestamp;
                        backgroundLogger.debug.log("Application backgrounded at: timestamp_millis", boxedTimestamp);
                    } else {
                        EventLogger eventLogger = host.eventLogger;
                        MeasurementHost.requireActive(eventLogger);
                        eventLogger.logEvent(timestamp, new Bundle(), "auto", "_ab");
                    }
                    return;
                }
            case 23:
                {
                    UploadManager manager = (UploadManager) this.target;
                    manager.worker().checkOnThread();
                    // Builds the upload components in a fixed order, each initialized before it is
                    // stored on the manager, so later components find the earlier ones already in
                    // place.
                    manager.uploadHelper = new UploadHelper(manager);
                    LocalStore localStore = new LocalStore(manager);
                    localStore.initialize();
                    manager.localStore = localStore;
                    MeasurementSettings settings = manager.settings();
                    ConfigSource configSource = manager.configSource;
                    // The config source must be present before it is copied into the settings.
                    Checks.checkNotNull(configSource);
                    settings.source = configSource;
                    SyncState syncState = new SyncState(manager);
                    syncState.initialize();
                    manager.syncState = syncState;
                    EventProcessor eventProcessor = new EventProcessor(manager);
                    eventProcessor.initialize();
                    manager.eventProcessor = eventProcessor;
                    RegistrationTracker registrationTracker = new RegistrationTracker(manager, 1);
                    registrationTracker.initialize();
                    manager.registrationTracker = registrationTracker;
                    ScheduleManager scheduleManager = new ScheduleManager(manager);
                    scheduleManager.initialize();
                    manager.scheduleManager = scheduleManager;
                    manager.uploadTrigger = new UploadTrigger(manager);
                    // A count mismatch is only logged: with an expected count of 5 and 4
                    // initialized, the error records 4 and 5 and start-up continues.
                    if (manager.initializedCount != manager.expectedCount) {
                        MeasurementLogger logger = manager.logger();
                        Integer initializedCount = manager.initializedCount;
                        Integer expectedCount = manager.expectedCount;
                        logger.error.log("Not all upload components initialized", initializedCount, expectedCount);
                    }
                    // Marked initialized before the store's startup hook runs.
                    manager.initialized = true;
                    manager.worker().checkOnThread();
                    LocalStore store = manager.localStore;
                    UploadManager.ensureInitialized(store);
                    store.onStartup();
                    // A stored value of zero means no first-seen time yet, so it is written once
                    // with the current time and left alone on later start-ups.
                    if (manager.syncState.firstSeenTime.get() == 0L) {
                        LongPreference firstSeenTime = manager.syncState.firstSeenTime;
                        manager.clock();
                        firstSeenTime.set(System.currentTimeMillis());
                    }
                    // Start-up ends by processing the upload queue.
                    manager.processQueue();
                    return;
                }
            case 24:
                cancelPending();
                return;
            case 25:
                {
                    Log.i("LicenseChecker", "Check timed out.");
                    // Called when the license check times out: a connection error is reported for
                    // the pending validation, then the check is finished for it.
                    TimeoutTask task = (TimeoutTask) this.target;
                    LicenseCheck checker = task.checker;
                    LicenseValidation validation = task.validation;
                    SecureRandom random = LicenseCheck.RANDOM;
                    checker.handleConnectionError(validation);
                    LicenseCheck.finish(task.checker, task.validation);
                    return;
                }
            case 26:
                {
                    FirebaseCrash crash = (FirebaseCrash) this.target;
                    try {
                        // Blocks for at most twenty seconds; on timeout it returns silently, and
                        // an interrupt is logged before run returns.
                        crash.f.await(20000L, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Log.e("FirebaseCrash", "Failed waiting for crash api to load.", e);
                    }
                    return;
                }
            case 27:
                {
                    // Notifies the loader's listener, if one is set, with the value 1; a
                    // RemoteException is logged rather than rethrown.
                    zzbh listener = ((LoadRequest) this.target).adLoader.m;
                    if (listener != null) {
                        try {
                            if (false) {
                                throw (RemoteException) null;
                            }
                            listener.zze(1);
                        } catch (RemoteException e) {
                            zzm.zzk("Could not notify onAdFailedToLoad event.", e);
                        }
                    }
                    return;
                }
            default:
                {
                    // Same notification as case 27, taken from the target's own listener field.
                    zzbh listener = ((zzew) this.target).m;
                    if (listener != null) {
                        try {
                            if (false) {
                                throw (RemoteException) null;
                            }
                            listener.zze(1);
                        } catch (RemoteException e) {
                            zzm.zzk("Could not notify onAdFailedToLoad event.", e);
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Collects the ids of the tables flagged as invalidated and clears the flags when any were
     * found.
     */
    public HashSet readInvalidatedTableIds() {
        HashSet<Integer> set = new HashSet<>();
        // Only the first column of each returned row is read as the table id.
        Cursor cursor = ((TableInvalidationTracker) target).database.query(new SimpleQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"));
        try {
            while (cursor.moveToNext()) {
                // The set ignores duplicates, so each table id appears once.
                set.add(cursor.getInt(0));
            }
        } finally {
            // The cursor is closed even when reading fails.
            cursor.close();
        }
        // The cleanup statement runs only when something was read, so a refresh with no changes
        // does no write.
        if (!set.isEmpty()) {
            ((TableInvalidationTracker) target).cleanupStatement.executeUpdateDelete();
        }
        return set;
    }
}
