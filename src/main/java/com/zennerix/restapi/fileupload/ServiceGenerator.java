package com.zennerix.restapi.fileupload;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Builds Retrofit 2 services for multipart uploads, with the main client's timeouts. The headers
 * (User-Agent, X-AUTH-TOKEN, X-APP-TOKEN) are parameters of each service method.
 */
public class ServiceGenerator {

    public static <S> S createService(String baseUrl, Class<S> serviceClass) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(45 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(45 * 1000, TimeUnit.MILLISECONDS)
                .build();
        return new Retrofit.Builder().baseUrl(baseUrl).client(client).build().create(serviceClass);
    }
}
