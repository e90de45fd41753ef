/*
 * Persists each wallet's followed NFT collections through a TokenPrefs store named "nft_token",
 * one list per environment and address. The reads and the replacing write take an explicit
 * environment. The add and delete paths always work on the active one.
 */
package com.velrarex.wallet.business.nft.dao;

import android.content.Context;
import android.text.TextUtils;

import com.velrarex.tron_base.frame.net.IRequest;
import com.velrarex.tron_base.frame.utils.AppContextUtil;
import com.velrarex.wallet.business.assets.bean.nft.NftTokenBean;
import com.velrarex.wallet.db.TokenPrefs;

import java.util.List;

/** Each wallet's followed NFT collections, per environment. */
public class NftTokenBeanController {
    private static final NftTokenBeanController INSTANCE = new NftTokenBeanController();
    private final TokenPrefs<NftTokenBean> store = new TokenPrefs<>("nft_token", NftTokenBean.class,
            (a, b) -> TextUtils.equals(a.getContractAddress(), b.getContractAddress()));

    public static NftTokenBeanController getInstance() {
        return INSTANCE;
    }

    public List<NftTokenBean> getTokenList(Context context, String address) {
        return getTokenList(context, address, IRequest.getEnvironment());
    }

    public List<NftTokenBean> getTokenList(Context context, String address,
                                           IRequest.NET_ENVIRONMENT environment) {
        return store.get(context, address, environment);
    }

    public void clearAndAdd(List<NftTokenBean> tokens, String address,
                            IRequest.NET_ENVIRONMENT environment) {
        // Writes through the application Context, whichever Context the reads were given.
        store.put(AppContextUtil.getContext(), tokens, address, environment);
    }

    public void addFollowedTokens(List<NftTokenBean> tokens, String address) {
        // Reads, merges and writes back the active environment's list; a collection already stored
        // is not added again.
        store.add(tokens, address);
    }

    public void deleteTokens(List<NftTokenBean> tokens, String address) {
        store.delete(tokens, address);
    }

    public void deleteByWalletAddress(IRequest.NET_ENVIRONMENT environment, String address) {
        // Drops only this environment's list for the address; the other environment's list stays.
        store.remove(environment, address);
    }
}
