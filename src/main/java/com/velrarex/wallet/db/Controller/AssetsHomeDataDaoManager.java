/*
 * Static front for a TokenPrefs store named "assets_home_data" that keeps each wallet's followed
 * tokens per environment, matched by SyncCloudTokenManager.isSameToken. Reads and replacements can
 * name an environment. The add and delete paths always use the active one.
 */
package com.velrarex.wallet.db.Controller;

import android.content.Context;

import com.velrarex.tron_base.frame.net.IRequest;
import com.velrarex.wallet.business.assets.bean.asset.AssetsHomeData;
import com.velrarex.wallet.business.assets.synccloud.SyncCloudTokenManager;
import com.velrarex.wallet.common.bean.token.TokenBean;
import com.velrarex.wallet.db.TokenPrefs;

import java.util.List;

/** Each wallet's followed tokens, per environment. */
public class AssetsHomeDataDaoManager {
    private static final TokenPrefs<TokenBean> STORE =
            new TokenPrefs<>("assets_home_data", TokenBean.class, SyncCloudTokenManager::isSameToken);

    public static List<TokenBean> getTokenList(Context context, String address) {
        // Uses the environment read from net.properties at call time.
        return getTokenList(context, address, IRequest.getEnvironment());
    }

    public static List<TokenBean> getTokenList(Context context, String address,
                                               IRequest.NET_ENVIRONMENT environment) {
        return STORE.get(context, address, environment);
    }

    public static void clearAndAdd(Context context, AssetsHomeData data, String address,
                                   IRequest.NET_ENVIRONMENT environment) {
        // Only data.token is written; the USD, CNY and TRX totals are not stored.
        STORE.put(context, data.token, address, environment);
    }

    public static void addFollowedTokens(List<TokenBean> tokens, String address) {
        // Reads, merges and writes back the active environment's list; tokens already stored are
        // skipped.
        STORE.add(tokens, address);
    }

    public static void deleteTokenList(List<TokenBean> tokens, String address) {
        STORE.delete(tokens, address);
    }

    public static void deleteByWalletAddress(IRequest.NET_ENVIRONMENT environment, String address) {
        // Drops only this environment's list for the address.
        STORE.remove(environment, address);
    }
}
