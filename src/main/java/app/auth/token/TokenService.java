/*
 * Contract for a typed token result builder with error-code mapping.
 */
package app.auth.token;

import androidx.annotation.Keep;
import app.auth.model.AuthResult;

@Keep
public interface TokenService {
    String getType();
    String mapErrorCode(String sdkCode);
    AuthResult buildResult(String errorCode, String message, String token);
}
