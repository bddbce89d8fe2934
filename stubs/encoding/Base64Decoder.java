// Stand-in for the licensing library's Base64Decoder. It is no decoder: the code's hidden strings
// stay hidden, and every input gives an empty array (so the licence service is bound by an empty
// name, and the check is refused either way).
package encoding;

public final class Base64Decoder {
    public static byte[] decode(String encoded) throws Base64DecoderException {
        return new byte[0];
    }
}
