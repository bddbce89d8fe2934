// Stand-in for a Play services API call that waits for its client.
package apimanager;

public final class PendingApiCall {
}
