/*
 * Loads net.properties once, builds a single Retrofit client from it and hands out API proxies.
 * The properties map each NET_ENVIRONMENT name to a server base URL, and an optional "environment"
 * key picks which one the client uses. The other methods expose those base URLs and build the two
 * cloud token URLs, so requests can target any configured server, not only the active one.
 */
package com.velrarex.tron_base.frame.net;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class IRequest {
    public enum NET_ENVIRONMENT { RELEASE, NILE }

    private static final String SYNC_CLOUD_TOKEN_PATH = "api/wallet/v2/sync_token";
    private static final String QUERY_CLOUD_TOKEN_PATH = "api/wallet/v2/query_token";
    /**
     * Static fields initialize in textual order, so NET must stay above RETROFIT, which reads it
     * through getEnvironment; reordering them would leave NET null there.
     */
    private static final Properties NET = loadNetProperties();
    private static final Retrofit RETROFIT = new Retrofit.Builder()
            .baseUrl(NET.getProperty(getEnvironment().name()))
            .addConverterFactory(Retrofit2ConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();

    private static Properties loadNetProperties() {
        Properties properties = new Properties();
        try (InputStream in = IRequest.class.getClassLoader().getResourceAsStream("net.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // A read failure surfaces as an error during class initialization, so every later use
            // of IRequest fails too.
            throw new IllegalStateException("net.properties", e);
        }
        return properties;
    }

    /** Every configured environment's name to its server's base URL. */
    public static Map<String, String> getSyncCloudTokenHosts() {
        // LinkedHashMap keeps enum order (RELEASE, then NILE). An environment with no property is
        // left out, so the map may be empty.
        Map<String, String> hosts = new LinkedHashMap<>();
        for (NET_ENVIRONMENT environment : NET_ENVIRONMENT.values()) {
            String host = NET.getProperty(environment.name());
            if (host != null) {
                hosts.put(environment.name(), host);
            }
        }
        return hosts;
    }

    public static String getSyncCloudTokenUrl(String host) {
        // Plain concatenation, so the host must end in "/": a host "h/" gives
        // "h/api/wallet/v2/sync_token".
        return host + SYNC_CLOUD_TOKEN_PATH;
    }

    public static String getQueryCloudTokenUrl(String host) {
        return host + QUERY_CLOUD_TOKEN_PATH;
    }

    public static NET_ENVIRONMENT getEnvironment() {
        // Read on every call; an unset key means RELEASE, and a value that names no constant makes
        // valueOf throw IllegalArgumentException.
        return NET_ENVIRONMENT.valueOf(NET.getProperty("environment", NET_ENVIRONMENT.RELEASE.name()));
    }

    public static <T> T getAPI(Class<T> api) {
        return RETROFIT.create(api);
    }
}
