// Stand-in for the Play services API manager that dispatches queued API calls.
package apimanager;

public final class ApiCallDispatcher {
}
