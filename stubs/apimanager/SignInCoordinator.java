// Stand-in for the Play services sign-in coordinator: it reports the sign-in outcome to its callback.
package apimanager;

import gmsbase.ConnectionStatus;

public final class SignInCoordinator {
    public interface ResultCallback {
        void reportResult(ConnectionStatus status);
    }

    public ResultCallback resultCallback;
}
