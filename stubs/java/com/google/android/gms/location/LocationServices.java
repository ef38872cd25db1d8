// Stand-in for fused location (play-services-location): Play services is not there under Robolectric, so
// the fused provider hands on to android.location.LocationManager, whose shadow lets a test set the
// position. API builds a GoogleApiClient client that connects at once without Play services.
package com.google.android.gms.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.lang.reflect.Proxy;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
                    // connects on request and needs neither Play services nor an account
                    boolean[] connected = new boolean[1];
                    return (Api.Client) Proxy.newProxyInstance(Api.Client.class.getClassLoader(), new Class<?>[]{Api.Client.class}, (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "connect":
                                connected[0] = true;
                                // reported on the client's looper, as GoogleApiClient requires
                                new Handler(looper).post(() -> {
                                    ((BaseGmsClient.ConnectionProgressReportCallbacks) args[0]).onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                                    callbacks.onConnected(null);
                                });
                                return null;
                            case "disconnect": connected[0] = false; return null;
                            case "isConnected": return connected[0];
                            case "equals": return proxy == args[0];
                            case "hashCode": return System.identityHashCode(proxy);
                            case "toString": return "LocationServices.API client";
                        }
                        Class<?> type = method.getReturnType();
                        return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                    });
                }
            }, new Api.ClientKey<>());

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
