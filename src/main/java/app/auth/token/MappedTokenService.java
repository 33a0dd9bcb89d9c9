/*
 * Implements TokenService by translating operator SDK result codes into a unified code set before
 * building an AuthResult. The resolveCode method holds the mapping. The mapErrorCode method calls
 * it with an empty message, while buildResult passes the real message, so only buildResult can
 * reach the timeout branch. The message and token go into the result unchanged; only the code is
 * rewritten.
 */
package app.auth.token;

import android.text.TextUtils;

import app.monitor.ExceptionReporter;
import app.auth.model.AuthResult;

public class MappedTokenService implements TokenService {

    // Maps an operator SDK result code to the unified result code.
    private String resolveCode(String sdkCode, String message) {
        // A missing code is treated like code 1 and gets 600011.
        if (sdkCode == null) {
            return "600011";
        }
        // The timeout check must run before the switch, because the switch sends every code 1 to
        // 600011. For example, code 1 with a message containing the timeout text gives 600015, and
        // code 1 with an empty message gives 600011.
        try {
            // code 1 reported together with a request timeout
            if ("1".equals(sdkCode) && !TextUtils.isEmpty(message) && message.contains("请求超时")) {
                return "600015";
            }
            switch (sdkCode) {
                case "1":
                case "200028":
                    return "600011";
                case "0":
                case "8000":
                case "103000":
                    return "600000";
                case "6000":
                    return "600001";
                case "-10001":
                    return "600002";
                case "-72931":
                case "200020":
                    return "700000";
                case "-10002":
                    return "600004";
                case "-10003":
                    return "600005";
                case "-10004":
                    return "600006";
                case "-10005":
                    return "600007";
                case "-10006":
                    return "600008";
                case "-10007":
                    return "600009";
                case "-10008":
                    return "600010";
                case "-10009":
                    return "600013";
                case "-10010":
                    return "600014";
                case "-72932":
                case "200060":
                    return "700001";
                case "102507":
                case "200023":
                case "200024":
                case "-8003":
                case "-720002":
                case "80800":
                    return "600015";
                // Codes with no mapping pass through unchanged; for example, 12345 stays 12345.
                default:
                    return sdkCode;
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    @Override
    public String getType() {
        return "1";
    }

    @Override
    public String mapErrorCode(String sdkCode) {
        try {
            // Because the message is empty, code 1 always maps to 600011 here, never 600015.
            return resolveCode(sdkCode, "");
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    @Override
    public AuthResult buildResult(String errorCode, String message, String token) {
        try {
            AuthResult result = new AuthResult();
            String resolved = resolveCode(errorCode, message);
            result.withCode(resolved);
            result.withMsg(message);
            result.withToken(token);
            return result;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }
}
