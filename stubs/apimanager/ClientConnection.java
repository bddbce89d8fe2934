// Stand-in for the Play services API manager's connection to one client.
package apimanager;

import apiclient.ApiClient;

public final class ClientConnection {
    public final ApiClient client;

    public ClientConnection(ApiClient client) {
        this.client = client;
    }

    public void handleConnected() {
        client.connected = true;
    }
}
