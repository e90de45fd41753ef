/*
 * Looks through every stored wallet's tokens in the active environment for TRC10 and TRC20 entries
 * without a logo. It asks the server for all of their logos in one request, fills in whatever
 * comes back, and writes every wallet's list back. Deferring the work means storage is read only
 * when someone subscribes, and each subscription repeats the whole pass.
 */
package com.velrarex.wallet.business.assets.synccloud;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velrarex.tron_base.frame.net.IRequest;
import com.velrarex.tron_base.frame.utils.AppContextUtil;
import com.velrarex.wallet.business.assets.bean.asset.AssetsHomeData;
import com.velrarex.wallet.common.bean.token.TokenBean;
import com.velrarex.wallet.db.Controller.AssetsHomeDataDaoManager;
import com.velrarex.wallet.db.wallet.WalletUtils;
import com.velrarex.wallet.net.HttpAPI;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.tron.walletserver.Wallet;

/** Fetches logos for the custom tokens: stored TRC10 and TRC20 tokens that have none. */
public class CustomTokenLogoHelper {
    private static final CustomTokenLogoHelper INSTANCE = new CustomTokenLogoHelper();

    public static CustomTokenLogoHelper getInstance() {
        return INSTANCE;
    }

    /** Emits how many stored tokens got a logo, on the subscribing thread. */
    public Observable<Integer> requestCustomTokenLogoSync() {
        return Observable.defer(() -> {
            Context context = AppContextUtil.getContext();
            Map<String, List<TokenBean>> stored = new LinkedHashMap<>();
            // A set, so an id held by several wallets is requested once; insertion order keeps the
            // JSON array stable.
            Set<String> ids = new LinkedHashSet<>();
            for (Wallet wallet : WalletUtils.getAllWallets()) {
                List<TokenBean> tokens = AssetsHomeDataDaoManager.getTokenList(context, wallet.getAddress());
                stored.put(wallet.getAddress(), tokens);
                tokens.stream().filter(this::lacksLogo).forEach(token -> ids.add(tokenId(token)));
            }
            if (ids.isEmpty()) {
                // Nothing lacks a logo, so no request is sent and 0 is emitted.
                return Observable.just(0);
            }
            RequestBody body = RequestBody.create(JSON.toJSONString(ids),
                    MediaType.parse(SyncCloudTokenManager.MEDIA_TYPE_JSON));
            return IRequest.getAPI(HttpAPI.class).requestTokenLogo(body).map(logos -> {
                int filled = 0;
                for (Map.Entry<String, List<TokenBean>> entry : stored.entrySet()) {
                    for (TokenBean token : entry.getValue()) {
                        // Rechecked per token so existing logos are never overwritten. An id
                        // missing from the reply gives null, which isEmpty skips.
                        String logo = lacksLogo(token) ? logos.get(tokenId(token)) : null;
                        if (!TextUtils.isEmpty(logo)) {
                            token.logoUrl = logo;
                            // Counts tokens, not ids: one TRC10 id missing in two wallets is
                            // requested once and counted 2.
                            filled++;
                        }
                    }
                    AssetsHomeData data = new AssetsHomeData();
                    data.token = entry.getValue();
                    // Every wallet's list is rewritten, even one with no change, replacing what is
                    // stored for the active environment.
                    AssetsHomeDataDaoManager.clearAndAdd(context, data, entry.getKey(),
                            IRequest.getEnvironment());
                }
                return filled;
            });
        });
    }

    private boolean lacksLogo(TokenBean token) {
        // TRX (type 0) and NFTs (type 5) are never counted as custom, so they are never requested.
        return (token.getType() == 1 || token.getType() == 2) && TextUtils.isEmpty(token.logoUrl);
    }

    private String tokenId(TokenBean token) {
        // TRC10 tokens go by id and TRC20 by contract address; these are both the request entries
        // and the keys looked up in the reply.
        return token.getType() == 1 ? token.getId() : token.getContractAddress();
    }
}
