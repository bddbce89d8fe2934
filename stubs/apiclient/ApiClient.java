// Stand-in for the Play services API client (GoogleApiClient's client): a connection that can be
// dropped with a reason.
package apiclient;

import android.util.Log;

public class ApiClient {
    public boolean connected;

    public void disconnect(String reason) {
        connected = false;
        Log.d("ApiClient", reason);
    }
}
