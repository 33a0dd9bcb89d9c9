/*
 * Implements TokenService with no code translation: mapErrorCode returns its input, and
 * buildResult copies code, message and token into a new AuthResult as given, reporting any
 * Throwable and returning null.
 */
package app.auth.token;

import app.monitor.ExceptionReporter;
import app.auth.model.AuthResult;

public class PlainTokenService implements TokenService {

    @Override
    public String getType() {
        return "0";
    }

    @Override
    public String mapErrorCode(String sdkCode) {
        return sdkCode;
    }

    @Override
    public AuthResult buildResult(String errorCode, String message, String token) {
        try {
            AuthResult result = new AuthResult();
            result.withCode(errorCode);
            result.withMsg(message);
            result.withToken(token);
            return result;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }
}
