// Stand-in for the licensing library's obfuscator of cached licence data. The stand-in policy
// caches nothing, so there is nothing to obfuscate.
package licensing;

public final class DataObfuscator {
    public DataObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
