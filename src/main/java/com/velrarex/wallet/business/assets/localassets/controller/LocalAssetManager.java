/*
 * Keeps each environment's token catalogue in a static map, keyed by environment name and mirrored
 * in the "local_assets" preferences. loadTokens fills the map from storage for every environment.
 * getRemoteTokenList refreshes entries from the network and writes them to both places. The
 * getters read the map, so they see nothing until one of the other two has run.
 */
package com.velrarex.wallet.business.assets.localassets.controller;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velrarex.tron_base.frame.net.IRequest;
import com.velrarex.tron_base.frame.utils.LogUtils;
import com.velrarex.wallet.common.bean.token.TokenBean;
import com.velrarex.wallet.net.HttpAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/** The local token catalogue of every environment: stored on the device, held in memory once loaded. */
public class LocalAssetManager {
    private static final String PREFS = "local_assets";
    /**
     * Static, so every handle from getInstance shares it; a concurrent map because network
     * callbacks write it from io threads.
     */
    private static final Map<String, List<TokenBean>> TOKENS = new ConcurrentHashMap<>();
    private final Context context;

    private LocalAssetManager(Context context) {
        this.context = context;
    }

    /** A handle on the shared catalogue that keeps the Context only as long as its caller does. */
    public static LocalAssetManager getInstance(Context context) {
        // Returns a new handle on each call; only the map is shared.
        return new LocalAssetManager(context);
    }

    public void loadTokens() {
        for (IRequest.NET_ENVIRONMENT environment : IRequest.NET_ENVIRONMENT.values()) {
            String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString(environment.name(), null);
            // An environment with nothing stored gets an empty list, so after loadTokens every
            // environment has an entry.
            TOKENS.put(environment.name(),
                    json == null ? new ArrayList<>() : JSON.parseArray(json, TokenBean.class));
        }
    }

    public List<TokenBean> getAllTokens() {
        // Returns the cached list itself, not a copy, and null if loadTokens has not run and no
        // fetch has filled the active environment.
        return TOKENS.get(IRequest.getEnvironment().name());
    }

    /** The environment's tokens whose top is 1 or 2. */
    public List<TokenBean> getTopTokenListByEnv(String environment) {
        // An unknown or unloaded environment yields an empty result. collect builds a new list, so
        // callers can change it without touching the cache.
        return TOKENS.getOrDefault(environment, new ArrayList<>()).stream()
                .filter(token -> token.getTop() == 1 || token.getTop() == 2)
                .collect(Collectors.toList());
    }

    /** Fetches each environment's token list from its URL and stores it; a failure keeps the stored one. */
    public void getRemoteTokenList(Map<String, String> envMap) {
        // One independent request per entry; each value is a full URL, and one environment failing
        // does not stop the others.
        envMap.forEach((environment, url) -> IRequest.getAPI(HttpAPI.class)
                .getTokenList(url)
                .subscribeOn(Schedulers.io())
                .subscribe(tokens -> {
                    // No observeOn, so this runs on an io thread; the preferences are written
                    // (apply, asynchronous) before the cache is replaced.
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putString(environment, JSON.toJSONString(tokens)).apply();
                    TOKENS.put(environment, tokens);
                }, LogUtils::e));
    }

    public Observable<List<TokenBean>> requestSearchAssets(String address, String keyword, int type,
                                                          int itemPerPage) {
        // Returns a cold Observable: nothing is sent until the caller subscribes, and the caller
        // picks the threads. itemPerPage goes out as the "count" query parameter.
        return IRequest.getAPI(HttpAPI.class).searchTokens(address, keyword, type, itemPerPage);
    }
}
