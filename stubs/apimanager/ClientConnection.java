// Stand-in for the Play services API manager's connection to one client.
package apimanager;

import apiclient.ApiClient;

public final class ClientConnection {
    public ApiClient client;

    public void handleConnected() {
    }
}
