/*
 * Receives either a success value or a failure value from a request.
 */
package app.auth.request;

import androidx.annotation.Keep;

@Keep
public interface ResultCallback<S, E> {
    void onSuccess(S paramValue);

    void onFailure(E paramValue);
}
