// Stand-in for the licensing library's policy that caches the server's answer. The stand-in server
// never grants a licence, so no cached answer allows access.
package licensing;

import android.content.Context;

public final class DeviceLimiter {
    public DeviceLimiter(Context context, DataObfuscator obfuscator) {
    }

    public boolean allowAccess() {
        return false;
    }
}
