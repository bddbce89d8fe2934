/*
 * Serves two unrelated jobs through one set of untyped fields, chosen by constructor. Built with a
 * table count, counts, states and lock hold parallel per-table arrays of observer counts, last
 * reported observed flags and change codes, and collectTableChanges turns them into a diff. Built
 * with a context, looper and request, counts holds a client connection and states the request;
 * onConnected sends the request once, then disconnectClient tears the connection down.
 */
package app.dispatch;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.internal.ads.D5;
import com.google.android.gms.internal.ads.F5;
import com.google.android.gms.internal.ads.rx;
import com.google.android.gms.internal.ads.ux;
import com.google.android.gms.internal.ads.vx;
import com.google.android.gms.internal.ads.yx;

import java.util.Arrays;

public final class TableChangeTracker
implements gmsclient.ClientCallbacks,
gmsclient.ClientFailureListener {
    public final Object counts;
    public final Object states;
    public final Object lock;
    public boolean dirty;
    public boolean synced;

    public TableChangeTracker(int tableCount) {
        counts = new long[tableCount];
        states = new boolean[tableCount];
        lock = new int[tableCount];
        // Every table starts unobserved with a zero count.
        Arrays.fill((long[]) counts, 0L);
        Arrays.fill((boolean[]) states, false);
    }

    // Returns per table 1 (now observed), 2 (no longer observed) or 0, or null when nothing is pending.
    public int[] collectTableChanges() {
        synchronized (this) {
            // Diffs only when marked dirty and not yet synced; afterwards it returns null until
            // dirty is set and synced cleared again.
            if (dirty && !synced) {
                int length = ((long[]) counts).length;
                int i = 0;
                while (true) {
                    int change = 1;
                    if (i >= length) {
                        break;
                    }
                    boolean observed;
                    if (((long[]) counts)[i] > 0L) {
                        observed = true;
                    } else {
                        observed = false;
                    }
                    boolean[] states = (boolean[]) this.states;
                    // Example: counts [2,0,0] with states [false,true,false] yields [1,2,0].
                    if (observed != states[i]) {
                        int[] changes = (int[]) this.lock;
                        if (!observed) {
                            change = 2;
                        }
                        changes[i] = change;
                    } else {
                        ((int[]) this.lock)[i] = 0;
                    }
                    states[i] = observed;
                    i++;
                }
                synced = true;
                dirty = false;
                // The same change array is returned on every call and overwritten by the next
                // diff.
                return (int[]) this.lock;
            }
            return null;
        }
    }

    public void disconnectClient() {
        synchronized (lock) {
            if (((vx) counts).isConnected() || ((vx) counts).isConnecting()) {
                ((vx) counts).disconnect();
            }
            // Flushes pending binder commands whether or not a disconnect was needed.
            Binder.flushPendingCommands();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        synchronized (lock) {
            // Guards so the request is sent at most once; any failure is swallowed and the client
            // is always disconnected afterwards.
            if (!synced) {
                synced = true;
                try {
                    D5 service = (yx) ((vx) counts).getService();
                    ux request = new ux(1, ((rx) states).d());
                    Parcel parcel = service.i();
                    F5.c(parcel, request);
                    service.L0(parcel, 2);
                } catch (Exception e) {} finally {
                    disconnectClient();
                }
                return;
            }
        }
    }

    @Override
    public void onConnectionFailed(gmsbase.ConnectionStatus status) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    public TableChangeTracker(Context context, Looper looper, rx request) {
        lock = new Object();
        dirty = false;
        synced = false;
        this.states = request;
        counts = new vx(12800000, this, this, context, looper);
    }
}
