// Stand-in for the Firebase installations service, which FirebaseInstanceId (push registration) needs: the served
// client registers each installation with Google's server, which can't be had here. This registrar, named in the
// manifest's ComponentDiscoveryService in its place, gives the installation an id made and kept on the device, and, as
// on a device that can't reach the server, no auth token, so push registration fails as it does offline.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class OfflineInstallationsRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Collections.<Component<?>>singletonList(Component.builder(FirebaseInstallationsApi.class)
                .add(Dependency.required(FirebaseApp.class))
                .factory(c -> new Installations(c.get(FirebaseApp.class).getApplicationContext())).build());
    }

    static class Installations implements FirebaseInstallationsApi {
        private final SharedPreferences prefs;

        Installations(Context context) {
            prefs = context.getSharedPreferences("firebase_installation", Context.MODE_PRIVATE);
        }

        @Override
        public synchronized Task<String> getId() {
            if (!prefs.contains("id")) {
                prefs.edit().putString("id", UUID.randomUUID().toString()).apply();
            }
            return Tasks.forResult(prefs.getString("id", null));
        }

        @Override
        public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
            return Tasks.forException(new IOException("the installations server can't be reached"));
        }

        @Override
        public synchronized Task<Void> delete() {
            prefs.edit().remove("id").apply();
            return Tasks.forResult(null);
        }
    }
}
