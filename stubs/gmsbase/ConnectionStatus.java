// Stand-in for the Play services connection result, made with a status code that it does not keep.
package gmsbase;

public final class ConnectionStatus {
    public ConnectionStatus(int statusCode) {
    }
}
