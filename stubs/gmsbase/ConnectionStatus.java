// Stand-in for the Play services connection result: its status code.
package gmsbase;

public final class ConnectionStatus {
    public final int statusCode;

    public ConnectionStatus(int statusCode) {
        this.statusCode = statusCode;
    }
}
