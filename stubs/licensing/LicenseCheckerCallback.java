// Stand-in for the licensing library's callback interface: what the licence checker calls back.
// The stand-in server never grants access, so only dontAllow and applicationError are ever called
// by the checker; allow is the cached-licence path, which never holds a licence.
package licensing;

public interface LicenseCheckerCallback {
    // Reasons given to dontAllow: the server refused, or it could not be reached.
    int NOT_LICENSED = 0x231;
    int RETRY = 0x123;

    void allow();

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
