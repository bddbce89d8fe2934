// Stand-in for the Play services sign-out callback: the client connection that is signed out.
package callbacks;

public final class SignOutCallback {
    public Object connection;
}
