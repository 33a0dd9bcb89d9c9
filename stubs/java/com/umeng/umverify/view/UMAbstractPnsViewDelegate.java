// Stand-in for Umeng U-Verify's custom-view delegate (a sign-in service, not rebuilt here): the login page is never shown, so it holds no views.
package com.umeng.umverify.view;

import android.view.View;

public abstract class UMAbstractPnsViewDelegate {

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return null;
    }
}
