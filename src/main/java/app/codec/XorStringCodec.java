/*
 * Converts text to and from XOR-masked byte arrays using the shared KEY, and can print masked
 * arrays to the log as Java source lines. encodeString turns text into UTF-8 bytes and masks them
 * in place, while decodeBytes masks a copy of its input and builds a String from it. toByteLiteral
 * formats encodeString's output as an array literal, and dumpParams logs one constant declaration
 * for each entry of a fixed list. XOR is its own inverse, so decoding the output of encoding with
 * the same KEY restores the original bytes.
 */
package app.codec;

import android.util.Log;

import java.nio.charset.Charset;

import app.monitor.ExceptionReporter;

public class XorStringCodec {
    private static final String TAG = "f";
    // XOR key bytes
    private static byte[] KEY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
    private static final Charset CHARSET = Charset.forName("UTF-8");

    // Each byte is XORed with every key byte in turn
    public static String decodeBytes(byte[] encoded) {
        try {
            int length = encoded.length;
            byte[] decoded = new byte[length];
            // Applying the key bytes one after another equals a single XOR with all of them XORed
            // together: with a key {3,5}, byte 1 becomes 1^3=2 and then 2^5=7, the same as 1^6.
            for (int i = 0; i < length; i++) {
                decoded[i] = encoded[i];
                for (byte b : KEY) {
                    decoded[i] = (byte) (b ^ decoded[i]);
                }
            }
            return new String(decoded);
        } catch (Throwable e) {
            // Any failure, such as a null argument, yields an empty string instead of an
            // exception.
            try {
                e.printStackTrace();
                return "";
            } catch (Throwable e1) {
                ExceptionReporter.report(e1);
                return null;
            }
        }
    }

    public static byte[] encodeString(String text) {
        try {
            byte[] bytes = text.getBytes(CHARSET);
            int length = bytes.length;
            // The mask is applied in place on the array that getBytes returns. A null text throws
            // here, and the method reports it and returns null.
            for (int i = 0; i < length; i++) {
                for (byte b : KEY) {
                    bytes[i] = (byte) (b ^ bytes[i]);
                }
            }
            return bytes;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    // Renders the encoded bytes as a Java array literal, e.g. {1,2,3}
    private static String toByteLiteral(String text) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            byte[] encoded = encodeString(text);
            stringBuffer.append("{");
            // Encoded bytes 1,2,3 append "{", "1", ",2", ",3" and "}", giving {1,2,3}, while an
            // empty text gives {}. Bytes are signed, so any masked value above 127 prints as a
            // negative number.
            for (int i = 0; i < encoded.length; i++) {
                if (i != 0) {
                    stringBuffer.append(",");
                }
                stringBuffer.append(encoded[i]);
            }
            stringBuffer.append("}");
            return stringBuffer.toString();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public static void dumpParams() {
        try {
            String[] params = new String[]{"cs2f6c7tfr4k5f3r"};
            // The bound 0 covers only the single entry of params, so adding entries means raising
            // the bound to match.
            for (int i = 0; i <= 0; i++) {
                Log.i(TAG, "// " + params[i]);
                // Each logged line has the form "public static final byte[] net_params0 = {...};",
                // ready to be pasted in as a source constant.
                Log.i(TAG, "public static final byte[] net_params" + i + " = " + toByteLiteral(params[i]) + ";");
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }
}
