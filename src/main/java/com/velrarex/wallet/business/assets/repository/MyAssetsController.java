/*
 * Each address's followed tokens, kept only in memory; matching uses
 * SyncCloudTokenManager.isSameToken, and nothing here writes to storage.
 */
package com.velrarex.wallet.business.assets.repository;

import com.velrarex.wallet.business.assets.synccloud.SyncCloudTokenManager;
import com.velrarex.wallet.common.bean.token.TokenBean;
import com.velrarex.wallet.db.TokenPrefs;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Each address's followed assets, kept in memory. */
public class MyAssetsController {
    private static final MyAssetsController INSTANCE = new MyAssetsController();
    /**
     * CopyOnWriteArrayList lets readers iterate a list while tokens are added to or removed from
     * it.
     */
    private final Map<String, List<TokenBean>> assets = new ConcurrentHashMap<>();

    public static MyAssetsController getInstance() {
        return INSTANCE;
    }

    public void addTokens(List<TokenBean> tokens, String address) {
        // Creates the list on an address's first add; tokens already present, or repeated within
        // the input, are added only once.
        TokenPrefs.addMissing(assets.computeIfAbsent(address, a -> new CopyOnWriteArrayList<>()),
                tokens, SyncCloudTokenManager::isSameToken);
    }

    public void deleteTokens(List<TokenBean> tokens, String address) {
        // For an unknown address the removal runs on a throwaway empty list, so no entry is
        // created.
        TokenPrefs.removeMatching(assets.getOrDefault(address, new CopyOnWriteArrayList<>()),
                tokens, SyncCloudTokenManager::isSameToken);
    }
}
