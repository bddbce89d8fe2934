// Stand-in for the Play services API client (GoogleApiClient's client): a connection that can be
// dropped with a reason, which is logged.
package apiclient;

import android.util.Log;

public class ApiClient {
    public void disconnect(String reason) {
        Log.d("ApiClient", reason);
    }
}
