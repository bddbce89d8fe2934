// Stand-in for the licensing library's Base64DecoderException.
package encoding;

public class Base64DecoderException extends Exception {
}
