/*
 * Reversibly scrambles a string by chaining XOR across neighbouring bytes in two passes, then
 * writes the result as lowercase hex with two digits per byte. decrypt parses that hex and undoes
 * the passes in the opposite order. Null or empty input gives null in both directions.
 */
package app.network.diag;

import android.text.TextUtils;

import app.monitor.ExceptionReporter;

import java.nio.ByteBuffer;

/**
 *混淆异或加密
 */
public class XorHexCodec {

    /**
     * 异或混淆加密
     */
    public static String encrypt(String sourceStr) {
        try {
            if (TextUtils.isEmpty(sourceStr))
                return null;
            byte[] by = sourceStr.getBytes();
            int byLen = by.length;
            byte temp;

            //正向异或
            for (int i = 0; i < byLen; i++) {
                // In the forward pass, the first byte is XORed with a fixed constant and each
                // later byte with its already-changed left neighbour; a byte equal to that
                // neighbour is left as is rather than becoming zero.
                if (i == 0) {
                    by[0] ^= 0x45;
                } else {
                    temp = by[i - 1];
                    if (by[i] != temp)
                        by[i] = (byte) (by[i] ^ temp);
                }
            }

            //反向异或
            for (int i = byLen - 1; i >= 0; i--) {
                if (i == byLen - 1) {
                    by[i] ^= 0x62;
                } else {
                    temp = by[i + 1];
                    if (by[i] != temp)
                        by[i] = (byte) (by[i] ^ temp);
                }
            }

            String result = "";
            //将二进制转换成16进制
            for (int i = 0; i < byLen; i++) {
                // OR-ing with 0xFFFFFF00 forces eight hex digits, so substring(6) keeps the last
                // two; e.g. byte 0x0A gives "ffffff0a" and then "0a", and byte -1 gives "ff".
                result += Integer.toHexString(0xFFFFFF00 | by[i]).substring(6);
            }
            return result;
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return null;
    }

    //异或解密过程与混淆相反
    public static String decrypt(String sourceHex) {
        try {
            if (TextUtils.isEmpty(sourceHex))
                return null;

            try {
                // Each byte takes two hex characters; an odd length or a non-hex character throws,
                // which is logged and makes the method return null.
                StringBuffer tmpStr = new StringBuffer(sourceHex);
                //二进制数组
                ByteBuffer byteBuffer = ByteBuffer.allocate(sourceHex.length() / 2);
                int i = 0;
                while (i < sourceHex.length()) {
                    //将16进制的字符流转换为二进制流再逐一转换为字节流
                    byteBuffer.put((byte) (Integer.parseInt(tmpStr.substring(i, i + 1), 16) << 4 | Integer.parseInt(tmpStr.substring(i + 1, i + 2), 16)));
                    i += 2;
                }

                //解密
                byte[] result = byteBuffer.array();
                byte temp;
                //反向异或逐一解密
                for (i = 0; i < result.length; i++) {
                    // Undoes the backward pass by walking forward, so each byte is combined with
                    // its right neighbour while that neighbour still holds the value used during
                    // encryption.
                    if (i == result.length - 1) {
                        result[result.length - 1] = (byte) (result[result.length - 1] ^ 0x62);
                    } else {
                        temp = result[i + 1];
                        if (result[i] != temp)
                            result[i] = (byte) (result[i] ^ temp);
                    }
                }

                //正向异或逐一解密
                for (i = result.length - 1; i >= 0; i--) {
                    if (i == 0) {
                        result[0] = (byte) (result[0] ^ 0x45);
                    } else {
                        temp = result[i - 1];
                        if (result[i] != temp)
                            result[i] = (byte) (result[i] ^ temp);
                    }
                }
                return new String(result, "UTF-8");//尝试UTF-8解密
            } catch (Exception e) {
                AuthLogger.logError(TaskRunner.stackTraceToString(e));
            }

        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable);
        }

        return null;
    }
}
