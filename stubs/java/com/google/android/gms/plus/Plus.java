// Stand-in for Google+ (play-services-plus), which no registry serves and whose service is gone: the
// client never connects (API_UNAVAILABLE) and no person is signed in.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.plus.model.people.Person;

import java.lang.reflect.Proxy;

public final class Plus {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Plus.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
                    // a client that answers every connect with API_UNAVAILABLE
                    return (Api.Client) Proxy.newProxyInstance(Api.Client.class.getClassLoader(), new Class<?>[]{Api.Client.class}, (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "connect":
                                // reported on the client's looper, as GoogleApiClient requires
                                new Handler(looper).post(() -> ((BaseGmsClient.ConnectionProgressReportCallbacks) args[0]).onReportServiceBinding(new ConnectionResult(ConnectionResult.API_UNAVAILABLE)));
                                return null;
                            case "equals": return proxy == args[0];
                            case "hashCode": return System.identityHashCode(proxy);
                            case "toString": return "Plus.API client";
                        }
                        // Every other call answers false, 0 or null, so isConnected stays false
                        // even after connect, and disconnect does nothing, unlike a real client.
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                    });
                }
            }, new Api.ClientKey<>());

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final class PeopleApi {
        public static Person getCurrentPerson(GoogleApiClient client) {
            return null;
        }
    }

    public static final class AccountApi {
        /**
         * Null even for a connected client, whereas Google+ gave the signed-in user's account name
         * here.
         */
        public static String getAccountName(GoogleApiClient client) {
            return null;
        }
    }
}
