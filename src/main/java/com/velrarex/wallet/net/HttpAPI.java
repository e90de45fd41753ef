/*
 * Retrofit interface for the wallet server. Relative paths resolve against the base URL of the
 * active environment. The @Url methods take full URLs, so they can reach any configured
 * environment. Every method returns a cold Observable, and a request is sent only when someone
 * subscribes.
 */
package com.velrarex.wallet.net;

import com.velrarex.wallet.business.assets.bean.RequestBalanceOutput;
import com.velrarex.wallet.business.assets.bean.RequestNftBalanceOutput;
import com.velrarex.wallet.business.assets.bean.sync.QueryTokenOutput;
import com.velrarex.wallet.business.assets.bean.sync.SyncTokenOutput;
import com.velrarex.wallet.common.bean.Price;
import com.velrarex.wallet.common.bean.token.TokenBean;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface HttpAPI {
    /**
     * The URL comes from IRequest.getSyncCloudTokenUrl for a given host, which lets one sync reach
     * each environment's server.
     */
    @POST
    Observable<SyncTokenOutput> syncTokens(@Url String url, @Body RequestBody body);

    @POST
    Observable<QueryTokenOutput> queryTokens(@Url String url, @Body RequestBody body);

    /**
     * Chain and address fill the path; the body is passed through unchanged, so the caller sets
     * its JSON and media type.
     */
    @POST("api/wallet/v2/balance/{chain}/{address}")
    Observable<RequestBalanceOutput> requestBalance(@Path("chain") String chain,
                                                    @Path("address") String address,
                                                    @Body RequestBody body);

    @POST("api/wallet/v2/nft_balance/{chain}/{address}")
    Observable<RequestNftBalanceOutput> requestNftBalance(@Path("chain") String chain,
                                                          @Path("address") String address,
                                                          @Body RequestBody body);

    /**
     * Takes the full URL of one environment's token list, as LocalAssetManager passes for each
     * entry.
     */
    @GET
    Observable<List<TokenBean>> getTokenList(@Url String url);

    /**
     * count is the number of items per page.
     */
    @GET("api/wallet/v2/search")
    Observable<List<TokenBean>> searchTokens(@Query("address") String address,
                                             @Query("keyword") String keyword,
                                             @Query("type") int type,
                                             @Query("count") int count);

    /** The body is a JSON array of token ids and contract addresses; the answer maps each to its logo. */
    @POST("api/wallet/v2/logo")
    Observable<Map<String, String>> requestTokenLogo(@Body RequestBody body);

    @GET("api/wallet/v2/trx_price")
    Observable<Price> getTrxPrice(@Query("currency") String currency);
}
