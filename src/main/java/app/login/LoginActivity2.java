/*
 * Activity that starts the one-key login flow as soon as it is created, passing itself as the host
 * activity along with an inline result callback.
 */
package app.login;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import d.app.AuthConfig;

public class LoginActivity2 extends Activity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OneKeyLogin.startLogin(this, new AuthConfig.LoginCallback() {
            @Override
            public void onResult(String jsonObject) {
            }
        });
    }
}
