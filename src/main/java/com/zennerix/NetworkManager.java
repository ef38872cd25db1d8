/*
 * Builds and holds the app's Retrofit REST proxies: two ZenneRixService instances, one on the main
 * endpoint and one on the upload endpoint, and one Maps service proxy. init must run before get,
 * which returns null until then and again after shutdown; calling init again replaces the previous
 * instance. Endpoints are read from UserData only at construction, so a changed endpoint takes
 * effect only after init runs again.
 */
package com.zennerix;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;
import com.zennerix.restapi.GoogleMapsService;
import com.zennerix.restapi.ZenneRixService;
import com.zennerix.util.AdaptiveJsonDateAdapter;
import com.zennerix.util.GsonUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.RestAdapter;

public class NetworkManager {
	private static NetworkManager s_manager;

	private RestAdapter m_zenneRixRestAdapter;
	private ZenneRixService m_zenneRixService;
	private RestAdapter m_zenneRixUploadRestAdapter;
	private ZenneRixService m_zenneRixUploadService;
	private RestAdapter m_googleMapsRestAdapter;
	private GoogleMapsService m_googleMapsService;

	public static NetworkManager get() {
		return s_manager;
	}

	public static void init(final Context context) {
		s_manager = new NetworkManager(context);
	}

	public static void shutdown() {
		s_manager = null;
	}

	private NetworkManager(Context context) {

		// One Gson instance with the Date adapter is shared by both ZenneRix converters, so dates
		// are parsed the same way on both endpoints.
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new AdaptiveJsonDateAdapter()).create();

    // 45 × 1000 ms gives 45-second connect and read timeouts.
    final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(45 * 1000, TimeUnit.MILLISECONDS)
            .readTimeout(45 * 1000, TimeUnit.MILLISECONDS)
            .build();


    Ok3Client client = new Ok3Client(okHttpClient);

		m_zenneRixRestAdapter = new RestAdapter.Builder().setEndpoint(UserData.getEndpoint()).setConverter(new GsonUtil.PPGsonConverter(gson)).setClient(client).build();

		m_zenneRixService = m_zenneRixRestAdapter.create(ZenneRixService.class);

    // Uploads get their own OkHttpClient, separate from the main one, although the timeouts are
    // currently the same.
    final OkHttpClient uploadOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(45 * 1000, TimeUnit.MILLISECONDS)
            .readTimeout(45 * 1000, TimeUnit.MILLISECONDS)
            .build();

    Ok3Client uploadClient = new Ok3Client(uploadOkHttpClient);

    m_zenneRixUploadRestAdapter = new RestAdapter.Builder().setEndpoint(UserData.getUploadEndpoint()).setConverter(new GsonUtil.PPGsonConverter(gson)).setClient(uploadClient).build();

    m_zenneRixUploadService = m_zenneRixUploadRestAdapter.create(ZenneRixService.class);

		// This adapter sets no converter or client, so Retrofit's defaults apply. The host comes
		// from a string resource and is always prefixed with https.
		m_googleMapsRestAdapter = new RestAdapter.Builder().setEndpoint("https://" + context.getString(R.string.maps_environment)).build();

		m_googleMapsService = m_googleMapsRestAdapter.create(GoogleMapsService.class);

		// In debuggable builds, full logging covers headers and bodies of both ZenneRix adapters.
		// The Maps adapter keeps the default level.
		final RestAdapter.LogLevel zenneRixLogLevel = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
				? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
		m_zenneRixRestAdapter.setLogLevel(zenneRixLogLevel);
		m_zenneRixUploadRestAdapter.setLogLevel(zenneRixLogLevel);
	}

	public ZenneRixService getZenneRixService() {
		return m_zenneRixService;
	}

  public ZenneRixService getZenneRixUploadService() {
    return m_zenneRixUploadService;
  }


	public GoogleMapsService getGoogleMapsService() {
		return m_googleMapsService;
	}
}
