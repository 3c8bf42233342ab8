/*
 * Base64 and repeating-key XOR helpers, plus GetKey, which XOR-encodes text with a key and passes
 * the Base64 result to the native GoKey. decode reverses encode when given the same key. The
 * native library is loaded once, when the class is initialised.
 */
package an.osintsev.allcoinrus;

import android.util.Base64;

public class DeCode {


    static {
        // If the library fails to load, class initialisation throws and no method here can be
        // used.
        System.loadLibrary("allcoinrus");
    }

    public static String GetKey(String mText, String mKey) {
        return GoKey(encode(mText, mKey));
    }

    private static native String GoKey(String text);

    public static String decode(String mText, String mKey) {
        return new String(xor(Base64.decode(mText, Base64.DEFAULT), mKey.getBytes()));
    }

    public static String encode(String mText, String mKey) {
        return Base64.encodeToString(xor(mText.getBytes(), mKey.getBytes()), Base64.DEFAULT);
    }

    private static byte[] xor(final byte[] i_dataBytes, final byte[] i_keyBytes) {
        final byte[] o_byte = new byte[i_dataBytes.length];

        for (int index = 0; index < i_dataBytes.length; index++) {
            // The key repeats: 5 data bytes with a 2-byte key use key bytes 0,1,0,1,0. An empty
            // key makes % divide by zero and throw ArithmeticException.
            o_byte[index] = (byte) (i_dataBytes[index] ^ i_keyBytes[index % i_keyBytes.length]);
        }

        return o_byte;
    }

}
