/*
 * Hosts the registration and login screen by placing a RegisterAndLoginFragment over the whole
 * content area on creation. It is marked connection independent. It implements the login
 * fragment's callbacks but drops controller events. Permission results are logged and forwarded to
 * the shared PermissionsManager. Activity results are only logged before the default handling.
 */
package com.tallanix.mobile.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.annotations.SCConnectionIndependent;
import com.belmevia.sdk.pub.fragments.SCLoginFragment;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.tallanix.mobile.android.fragments.RegisterAndLoginFragment;
import com.tallanix.mobile.android.permissions.PermissionsManager;

import java.util.Arrays;

@SCConnectionIndependent
public class RegisterAndLoginActivity extends AppCompatActivity implements SCLoginFragment.Callbacks {
    @Override
    protected void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        RegisterAndLoginFragment fragment = RegisterAndLoginFragment.create();
        // Using replace on android.R.id.content fills the window without a layout file and leaves
        // only this fragment in that container.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Ln.d("c2app", "RegisterAndLoginActivity.onActivityResult() - request: %d, result: %d, data: %s",
                requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        Ln.d("c2app", "RegisterAndLoginActivity.onRequestPermissionsResult() - requestCode: %d, permissions: %s, grantResults: %s",
                requestCode, Arrays.toString(permissions),
                Arrays.toString(grantResults));
        // The request code is not used; only the permission names and grant results are forwarded.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);

    }

    /**
     * Controller events from the login fragment are accepted and dropped.
     */
    @Override
    public void onControllerEvent(final SCBaseControllerEvent event) {

    }

    @Override
    public boolean onSupportNavigateUp(){
        this.onBackPressed();

        return true;
    }
}
