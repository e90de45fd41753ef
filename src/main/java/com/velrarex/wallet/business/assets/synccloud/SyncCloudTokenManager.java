/*
 * Keeps a wallet's followed tokens and NFTs in step between the local databases and a cloud token
 * service, and fetches their balances. Sync, query and wallet-delete work runs once per entry of
 * IRequest.getSyncCloudTokenHosts(), whose keys must be IRequest.NET_ENVIRONMENT names. Sync and
 * query fire one request per host, zip the results, and report only the RELEASE-tagged one. Home
 * and search lists start from stored tokens, or the local top-token list when none are stored, and
 * then get balances from the balance endpoints. Tokens with type 5 go to the NFT store, and every
 * other type goes to the asset store.
 */
package com.velrarex.wallet.business.assets.synccloud;

import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.velrarex.tron_base.frame.net.IRequest;
import com.velrarex.tron_base.frame.utils.AppContextUtil;
import com.velrarex.tron_base.frame.utils.LogUtils;
import com.velrarex.tron_base.frame.utils.RxManager;
import com.velrarex.wallet.business.assets.bean.RequestBalanceOutput;
import com.velrarex.wallet.business.assets.bean.RequestBalanceParam;
import com.velrarex.wallet.business.assets.bean.RequestNftBalanceOutput;
import com.velrarex.wallet.business.assets.bean.asset.AssetsHomeData;
import com.velrarex.wallet.business.assets.bean.asset.AssetsHomeOutput;
import com.velrarex.wallet.business.assets.bean.nft.NftAssetOutput;
import com.velrarex.wallet.business.assets.bean.nft.NftTokenBean;
import com.velrarex.wallet.business.assets.bean.sync.QueryTokenOutput;
import com.velrarex.wallet.business.assets.bean.sync.QueryTokenParam;
import com.velrarex.wallet.business.assets.bean.sync.SyncTokenOutput;
import com.velrarex.wallet.business.assets.bean.sync.SyncTokenParam;
import com.velrarex.wallet.business.assets.localassets.controller.LocalAssetManager;
import com.velrarex.wallet.business.assets.repository.MyAssetsController;
import com.velrarex.wallet.business.nft.dao.NftTokenBeanController;
import com.velrarex.wallet.common.bean.token.TokenBean;
import com.velrarex.wallet.common.task.PriceUpdater;
import com.velrarex.wallet.common.utils.BigDecimalUtils;
import com.velrarex.wallet.db.Controller.AssetsHomeDataDaoManager;
import com.velrarex.wallet.db.SpAPI;
import com.velrarex.wallet.db.wallet.WalletUtils;
import com.velrarex.wallet.net.HttpAPI;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.tron.walletserver.Wallet;

public class SyncCloudTokenManager {
    /**
     * Package-private so other classes here can build JSON request bodies with the same content
     * type.
     */
    static final String MEDIA_TYPE_JSON = "application/json; charset=utf-8";
    /**
     * Id sent for, and matched against, type-0 tokens, which have no id or contract address of
     * their own.
     */
    private static final String TRX_SYMBOL = "_";
    /**
     * Account type sent in a sync request for wallets where isWatchNotPaired() is false.
     */
    private static final int WALLET_TYPE_NORMAL = 1;
    /**
     * Account type sent in a sync request for wallets where isWatchNotPaired() is true.
     */
    private static final int WALLET_TYPE_WATCH = 3;

    /**
     * Broadcasts the "local_followed_token_changed" start/end flags around follow and unfollow
     * writes.
     */
    private final RxManager rxManager = new RxManager();

    private SyncCloudTokenManager() {
        // Runs once, the first time getInstance() is called, so the local token list is loaded
        // before any fallback lookup.
        LocalAssetManager.getInstance(AppContextUtil.getContext()).loadTokens();
    }

    /**
     * Subscribes at once and only logs the result or error; the returned Disposable is the
     * caller's only way to cancel it.
     */
    public Disposable requestCustomTokenLogo() {
        return CustomTokenLogoHelper.getInstance()
                .requestCustomTokenLogoSync()
                .subscribe(i -> LogUtils.w("SyncCloudToken", "requestCustomTokenLogo finished"),
                        LogUtils::e);
    }

    /**
     * Splits the search hits into type-5 NFTs and the rest, then fetches balances for each group.
     * Groups with no tokens skip the network and use an empty list. currentPage is never read, and
     * pageSize is passed on as the item count per page.
     */
    public Observable<List<TokenBean>> requestSearchWithBalanceAssets(String address, String key, int type,int currentPage,int pageSize) {
        //先去搜索数据，看看有几个token
        return requestSearchAssets(address, key, type,pageSize).flatMap(list -> {
            List<TokenBean> normalTokens = new ArrayList<>();
            List<TokenBean> nftTokens = new ArrayList<>();
            for (TokenBean token : list) {
                if(token.getType() == 5){
                    nftTokens.add(token);
                } else {
                    normalTokens.add(token);
                }
            }

            Observable<List<TokenBean>> normalTokenObs;
            if (normalTokens.isEmpty()) {
                normalTokenObs = Observable.just(new ArrayList<>());
            } else {
                normalTokenObs = getTokenListInfo(address, normalTokens);
            }

            Observable<List<TokenBean>> nftTokenObs;
            if (nftTokens.isEmpty()) {
                nftTokenObs = Observable.just(new ArrayList<>());
            } else {
                nftTokenObs = getNftTokenListInfo(address, nftTokens);
            }

            // zip waits for both balance calls. A failed asset balance call still emits its
            // tokens, but an error from the NFT call ends the whole search with that error.
            return Observable.zip(normalTokenObs, nftTokenObs, (normalTokensWithBalance, nftTokensWithBalance) -> {
                List<TokenBean> totalList = new ArrayList<>();
                totalList.addAll(normalTokensWithBalance);
                totalList.addAll(nftTokensWithBalance);
                // Order: official tokens (isOfficial == 1) first, then higher matchRate, then
                // shortName ascending ignoring case. Example: an official token with rate 0.5
                // sorts before a non-official one with rate 0.9.
                totalList.sort((o1, o2) -> {
                    boolean b1 = o1.isOfficial==1;
                    boolean b2 = o2.isOfficial==1;
                    if(b1!=b2) {
                        return Boolean.compare(b2,b1);
                    } else {
                        if(o2.getMatchRate()!=o1.getMatchRate()) {
                            return Double.compare(o2.getMatchRate(),o1.getMatchRate());
                        } else {
                            return o1.shortName.toLowerCase().compareTo(o2.shortName.toLowerCase());
                        }
                    }
                });
                return totalList;
            });
        });
    }

    public static SyncCloudTokenManager getInstance() {
        // Holder's static field is built when Holder is first touched, so the JVM's class
        // initialisation makes creation lazy and happens once.
        return Holder.instance;
    }

    /**
     * Emits code 0 even when the balance request failed, because getTokenListInfo then hands back
     * the tokens with their stored balances.
     */
    public Observable<AssetsHomeOutput> requestFollowAssets(String address) {
        return getHomeTokenList(address)
                .flatMap(tokens -> getTokenListInfo(address, tokens))
                .flatMap(tokens -> Observable.create(emitter -> {
                    AssetsHomeOutput output = new AssetsHomeOutput();
                    output.code = 0;
                    output.data = buildAssetHomeData(tokens);
                    emitter.onNext(output);
                    emitter.onComplete();
                }));
    }

    /**
     * Balances come back on TokenBean copies and are turned back into NftTokenBean for the
     * response, with code 0.
     */
    public Observable<NftAssetOutput> requestUserCollections(String address) {
        return getHomeNftTokenList(address)
                .flatMap(tokens -> getNftTokenListInfo(address, tokens))
                .flatMap(tokenBeans -> {
                    ArrayList<NftTokenBean> result = new ArrayList<>();
                    tokenBeans.stream()
                            .forEach(token -> result.add(NftTokenBean.covertFromTokenBean(token)));
                    NftAssetOutput output = new NftAssetOutput();
                    output.setCode(0);
                    output.setData(result);
                    return Observable.just(output);
                });
    }

    /**
     * The action is sent as its ordinal, so the declaration order of SyncCloudTokenAction sets the
     * values the server receives.
     */
    public Observable<SyncTokenOutput> syncCloudTokenList(SyncCloudTokenAction action) {
        List<Observable<SyncTokenOutput>> observableList = new ArrayList<>();
        IRequest.getSyncCloudTokenHosts()
                .entrySet()
                .stream()
                .forEach(entry -> observableList.add(requestSyncTokens(action.ordinal(), entry)));
        // Each per-host request turns its errors into a failed output, so zip always gets one item
        // per host. Only the output tagged RELEASE is returned, and the other hosts' results are
        // dropped.
        return Observable.zip(observableList, objects -> {
            SyncTokenOutput[] rets = new SyncTokenOutput[1];
            Arrays.stream(objects)
                    .filter(obj -> TextUtils.equals(((SyncTokenOutput) obj).getEnvironment(),
                            IRequest.NET_ENVIRONMENT.RELEASE.name()))
                    .findFirst()
                    .ifPresent(obj -> rets[0] = (SyncTokenOutput) obj);
            return rets[0];
        });
    }

    private Observable<SyncTokenOutput> requestSyncTokens(int action,
                                                          Map.Entry<String, String> entry) {
        String environmentName = entry.getKey();
        String host = entry.getValue();
        // The body is built per host because the token lists sent depend on that host's
        // environment.
        String paramJson = buildSyncParamJson(action, environmentName);
        RequestBody body =
                RequestBody.create(paramJson, MediaType.parse(MEDIA_TYPE_JSON));
        return IRequest.getAPI(HttpAPI.class)
                .syncTokens(IRequest.getSyncCloudTokenUrl(host), body)
                .subscribeOn(Schedulers.io())
                .doOnNext(output -> output.setEnvironment(environmentName))
                .onErrorResumeNext(throwable -> {
                    LogUtils.e(throwable);
                    return Observable.just(new SyncTokenOutput(false, environmentName));
                });
    }

    /**
     * Emits the success flag of the RELEASE host's response. Each host's response, if it has data,
     * also overwrites the local token stores for that environment through saveHomeTokenList.
     */
    public Observable<Boolean> queryCloudToken() {
        List<Observable<QueryTokenOutput>> observableList = new ArrayList<>();
        IRequest.getSyncCloudTokenHosts()
                .entrySet()
                .stream()
                .forEach(entry -> observableList.add(requestQueryToken(entry.getKey(),
                        entry.getValue(),
                        WalletUtils.getAllWallets())));
        return Observable.zip(observableList, objects -> {
            QueryTokenOutput[] rets = new QueryTokenOutput[1];
            Arrays.stream(objects)
                    .filter(obj -> TextUtils.equals(((QueryTokenOutput) obj).getNetEnvironment(),
                            IRequest.NET_ENVIRONMENT.RELEASE.name()))
                    .findFirst()
                    .ifPresent(obj -> rets[0] = (QueryTokenOutput) obj);

            return rets[0].isSuccess();
        });
    }

    /**
     * A wallet whose address throws is logged and left out, and the rest are still queried.
     */
    private Observable<QueryTokenOutput> requestQueryToken(String environment,String host, List<Wallet> wallets) {
        QueryTokenParam param = new QueryTokenParam();
        wallets.stream().forEach(wallet -> {
            try {
                param.getAddresses().add(wallet.getAddress());
            } catch (Exception e) {
                LogUtils.e(e);
            }
        });

        // The body is a bare JSON array of the addresses, not the QueryTokenParam object itself.
        RequestBody body = RequestBody.create(JSON.toJSONString(param.getAddresses()),
                MediaType.parse(MEDIA_TYPE_JSON));
        return IRequest.getAPI(HttpAPI.class)
                .queryTokens(IRequest.getQueryCloudTokenUrl(host), body)
                .subscribeOn(Schedulers.io())
                .doOnNext(output -> {
                    output.setSuccess(true);
                    output.setNetEnvironment(environment);
                    // An empty data list leaves the local stores untouched rather than clearing
                    // them.
                    if (!output.getData().isEmpty()) {
                        saveHomeTokenList(output);
                    }
                })
                .onErrorResumeNext(throwable -> {
                    LogUtils.e(throwable);
                    QueryTokenOutput output = new QueryTokenOutput();
                    output.setSuccess(false);
                    output.setNetEnvironment(environment);
                    return Observable.just(output);
                });
    }

    private String buildSyncParamJson(int action, String environment) {
        SyncTokenParam param = new SyncTokenParam();
        int omitAction = SyncCloudTokenAction.OMIT.ordinal();
        param.setAction(action);
        // OMIT sends the action with an empty account list, so no wallet data is read.
        if (omitAction == action) {
            param.setList(new ArrayList<>());
            return JSON.toJSONString(param);
        } else {
            IRequest.NET_ENVIRONMENT target =
                    IRequest.NET_ENVIRONMENT.valueOf(environment);
            List<SyncTokenParam.AccountTokenList> lists = new ArrayList<>();
            WalletUtils.getAllWallets().stream().forEach(wallet -> {
                try {
                    SyncTokenParam.AccountTokenList list =
                            new SyncTokenParam.AccountTokenList();
                    list.setAccountAddress(wallet.getAddress());
                    if (wallet.isWatchNotPaired()) {
                        list.setType(WALLET_TYPE_WATCH);
                    } else {
                        list.setType(WALLET_TYPE_NORMAL);
                    }

                    // Stored lists are read for this exact environment, so each host gets its own
                    // stored tokens.
                    List<TokenBean> tokenList =
                            AssetsHomeDataDaoManager.getTokenList(AppContextUtil.getContext(),
                                    wallet.getAddress(), target);
                    List<NftTokenBean> nftTokenList =
                            NftTokenBeanController.getInstance().getTokenList(AppContextUtil.getContext(),
                                    wallet.getAddress(), target);
                    // If a wallet has no stored assets or no stored NFTs, only the empty side is
                    // filled from that environment's local top tokens, split by
                    // partitionTokenList. A wallet with stored assets but no NFTs keeps its assets
                    // and gets the top NFTs.
                    if(tokenList.isEmpty() || nftTokenList.isEmpty()) {
                        Pair<List<TokenBean>, List<NftTokenBean>> topTokenPair = partitionTokenList(getLocalTopTokensByEnv(environment));
                        if(tokenList.isEmpty()) {
                            tokenList.addAll(topTokenPair.first);
                        }
                        if(nftTokenList.isEmpty()) {
                            if(!topTokenPair.second.isEmpty()) {
                                nftTokenList.addAll(topTokenPair.second);
                            }
                        }
                    }
                    // Type 1 sends its id and type 0 sends TRX_SYMBOL, both in token10List. Type 2
                    // sends its contract address in token20List. Any other type in this list is
                    // left out.
                    tokenList.stream().forEach(token -> {
                        if (token.getType() == 1) {
                            list.getToken10List().add(token.getId());
                        } else if (token.getType() == 2) {
                            list.getToken20List().add(token.getContractAddress());
                        } else if (token.getType() == 0) {
                            list.getToken10List().add(TRX_SYMBOL);
                        }
                    });

                    nftTokenList.stream()
                            .forEach(token -> list.getToken721List()
                                    .add(token.getContractAddress()));

                    lists.add(list);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            });
            param.setList(lists);
            return JSON.toJSONString(param);
        }
    }

    /**
     * Never emits null. An empty stored list is replaced by the local non-NFT top tokens, and any
     * error becomes an empty list.
     */
    public Observable<List<TokenBean>> getHomeTokenList(String address) {
        return Observable.create((ObservableEmitter<List<TokenBean>> emitter) -> {
            List<TokenBean> tokenList =
                    AssetsHomeDataDaoManager.getTokenList(AppContextUtil.getContext(), address);
            if(tokenList == null) {
                tokenList = new ArrayList<>();
            }
            if(tokenList.isEmpty()) {
                tokenList.addAll(getLocalCacheTopTokens(false));
            }
            emitter.onNext(tokenList);
            emitter.onComplete();
        }).onErrorResumeNext(throwable -> {
            LogUtils.e(throwable);
            return Observable.just(new ArrayList<>());
        });
    }

    /**
     * Stored NFTs are turned into TokenBean so they can share the balance and display path with
     * assets. None stored means the local top NFTs are used instead.
     */
    public Observable<List<TokenBean>> getHomeNftTokenList(String address) {
        return Observable.create((ObservableEmitter<List<TokenBean>> emitter) -> {
            List<NftTokenBean> tokenBeans = NftTokenBeanController.getInstance()
                    .getTokenList(AppContextUtil.getContext(), address);
            List<TokenBean> finalTokens = new ArrayList<>();
            if (tokenBeans == null || tokenBeans.isEmpty()) {
                finalTokens.addAll(getLocalCacheTopTokens(true));
            } else {
                tokenBeans.stream()
                        .forEach(token -> finalTokens.add(token.convertToTokenBean()));
            }
            emitter.onNext(finalTokens);
            emitter.onComplete();
        }).onErrorResumeNext(throwable -> {
            LogUtils.e(throwable);
            return Observable.just(new ArrayList<>());
        });
    }

    /**
     * Reloads local tokens on every call. For assets, the result has every type-0 token plus top
     * (top 1 or 2) tokens of other non-5 types. For NFTs it has only top type-5 tokens. Example: a
     * type-0 token with top 0 is kept for assets, and a type-5 token with top 2 is kept only for
     * NFTs.
     */
    private List<TokenBean> getLocalCacheTopTokens(boolean isNFT) {
        List<TokenBean> result = new ArrayList<>();
        LocalAssetManager instance = LocalAssetManager.getInstance(AppContextUtil.getContext());
        instance.loadTokens();
        List<TokenBean> topTokens = instance.getAllTokens();
        if(topTokens == null || topTokens.isEmpty()) {
            return result;
        }
        topTokens.stream()
            .forEach(token -> {
                if(token.getType()==0 && !isNFT) {
                    result.add(token);
                } else {
                    boolean isTop = token.getTop()==1 || token.getTop()==2;
                    if(!isNFT) {
                        if(isTop && token.getType()!=5) {
                            result.add(token);
                        }
                    } else {
                        if(isTop && token.getType()==5) {
                            result.add(token);
                        }
                    }
                }
            });
        return result;
    }

    /**
     * Never returns null; callers may addAll the result directly.
     */
    private List<TokenBean> getLocalTopTokensByEnv(String environment) {
        LocalAssetManager instance = LocalAssetManager.getInstance(AppContextUtil.getContext());
        instance.loadTokens();
        List<TokenBean> topTokens = instance.getTopTokenListByEnv(environment);
        if(topTokens == null) {
            topTokens = new ArrayList<>();
        }
        return topTokens;
    }

    private RequestBody buildRequestBalanceParam(String address, List<TokenBean> tokenList) {
        // Tokens whose type gives an empty id are left out of the request.
        List<String> tokenAddressList = mapTokenToAddress(tokenList);
        RequestBalanceParam param = new RequestBalanceParam();
        param.setAccountAddress(address);
        param.setTokenList(tokenAddressList);
        return RequestBody.create(JSON.toJSONString(param), MediaType.parse(MEDIA_TYPE_JSON));
    }

    /**
     * Balances are written into the given TokenBean objects in place, and the same list is
     * emitted. On a request error the list is emitted unchanged, so callers keep whatever balances
     * the beans already held.
     */
    public Observable<List<TokenBean>> getTokenListInfo(String address, List<TokenBean> tokens) {
        return IRequest.getAPI(HttpAPI.class).requestBalance("tron", address,
                buildRequestBalanceParam(address, tokens)).flatMap(output -> {
            fillTokenBalance(tokens, output);
            return Observable.just(tokens);
        }).onErrorResumeNext(throwable -> {
            LogUtils.e(throwable);
            return Observable.just(tokens);
        });
    }

    /**
     * Fills NFT counts into the given beans in place. There is no error fallback here, so a failed
     * request reaches the subscriber as an error.
     */
    public Observable<List<TokenBean>> getNftTokenListInfo(String address, List<TokenBean> tokens) {
        return IRequest.getAPI(HttpAPI.class).requestNftBalance("tron", address,
                buildRequestBalanceParam(address, tokens)).flatMap(output -> {
            fillNftBalance(tokens, output);
            return Observable.just(tokens);
        });
    }

    /**
     * Posts true before writing and false in finally, so listeners always see the change end, even
     * on failure. Returns false if any store throws, and stores after the failing one are then not
     * written.
     */
    public boolean addFollowedToken(String address, List<TokenBean> addFollowedList) {
        rxManager.post("local_followed_token_changed", true);
        Pair<List<TokenBean>, List<NftTokenBean>> tokenPair = partitionTokenList(addFollowedList);
        List<TokenBean> assets = tokenPair.first;
        List<NftTokenBean> nfts = tokenPair.second;
        try {
            if(!assets.isEmpty()) {
                // The asset DAO is written before MyAssetsController, so an exception here skips
                // the controller and the NFT store.
                AssetsHomeDataDaoManager.addFollowedTokens(assets, address);
                MyAssetsController.getInstance().addTokens(assets, address);
            }
            if(!nfts.isEmpty()) {
                NftTokenBeanController.getInstance().addFollowedTokens(nfts, address);
            }
            return true;
        } catch (Throwable throwable) {
            LogUtils.e(throwable);
            return false;
        } finally {
            rxManager.post("local_followed_token_changed", false);
        }
    }

    /**
     * Same start/end signalling and failure rules as addFollowedToken, with each store's delete in
     * place of its add.
     */
    public boolean deleteFollowedToken(String address, List<TokenBean> deleteFollowedList) {
        rxManager.post("local_followed_token_changed", true);
        Pair<List<TokenBean>, List<NftTokenBean>> tokenPair = partitionTokenList(deleteFollowedList);
        List<TokenBean> assets = tokenPair.first;
        List<NftTokenBean> nfts = tokenPair.second;
        try {
            if(!assets.isEmpty()) {
                AssetsHomeDataDaoManager.deleteTokenList(assets, address);
                MyAssetsController.getInstance().deleteTokens(assets, address);
            }

            if(!nfts.isEmpty()) {
                NftTokenBeanController.getInstance().deleteTokens(nfts, address);
            }
            return true;
        } catch (Throwable throwable) {
            LogUtils.e(throwable);
            return false;
        } finally {
            rxManager.post("local_followed_token_changed", false);
        }
    }

    /**
     * Clears assets and NFTs for this address in every environment that has a sync host;
     * environments without a host are not touched.
     */
    public void deleteWalletTokens(String address) {
        IRequest.getSyncCloudTokenHosts()
                .keySet()
                .stream()
                .forEach(environment -> {
                    IRequest.NET_ENVIRONMENT target =
                            IRequest.NET_ENVIRONMENT.valueOf(environment);
                    AssetsHomeDataDaoManager.deleteByWalletAddress(target, address);
                    NftTokenBeanController.getInstance().deleteByWalletAddress(target, address);
                });
    }

    /**
     * Always returns two new lists, both empty for null or empty input. Type-5 tokens are
     * converted to NftTokenBean, and every other type stays in the first list as is.
     */
    private Pair<List<TokenBean>, List<NftTokenBean>> partitionTokenList(List<TokenBean> arrayList) {
        if(arrayList==null || arrayList.isEmpty()) {
            return new Pair<>(new ArrayList<>(),new ArrayList<>());
        }
        List<TokenBean> assets = new ArrayList<>();
        List<NftTokenBean> nfts = new ArrayList<>();
        arrayList.forEach(token -> {
            if(token.getType()==5) {
                nfts.add(NftTokenBean.covertFromTokenBean(token));
            } else {
                assets.add(token);
            }
        });
        return new Pair<>(assets,nfts);
    }

    /**
     * Keeps input order and drops tokens whose parseTokenId is empty, so the request can hold
     * fewer ids than tokens.
     */
    private List<String> mapTokenToAddress(List<TokenBean> tokenBeanList) {
        List<String> ret = new ArrayList<>();
        tokenBeanList.stream()
                .map(token -> parseTokenId(token))
                .filter(id -> !TextUtils.isEmpty(id))
                .forEach(id -> ret.add(id));
        return ret;
    }

    /**
     * For each token, the first-found response entry whose tokenAddress equals the token's
     * contract address gives the count for both balance and balanceStr. Tokens with no match keep
     * their old values. Cost is tokens × entries.
     */
    private void fillNftBalance(List<TokenBean> tokens, RequestNftBalanceOutput output) {
        tokens.stream()
                .forEach(token -> output.getData()
                        .stream()
                        .filter(tokenBalance -> {
                            String nftTokenId = parseTokenId(token);
                            return !TextUtils.isEmpty(nftTokenId) && TextUtils.equals(
                                    tokenBalance.getTokenAddress(),
                                    nftTokenId);
                        })
                        .findAny()
                        .ifPresent(tokenBalance -> {
                            token.setBalance(tokenBalance.getCount());
                            token.setBalanceStr(String.valueOf(tokenBalance.getCount()));
                        }));
    }

    /**
     * Matching works as in fillNftBalance. A fillInBalance failure is logged for that token alone,
     * so the other tokens still get their balances.
     */
    private void fillTokenBalance(List<TokenBean> tokens, RequestBalanceOutput output) {
        tokens.stream()
                .forEach(token -> output.getData()
                        .stream()
                        .filter(tokenBalance -> {
                            String tokenId = parseTokenId(token);
                            return !TextUtils.isEmpty(tokenId) && TextUtils.equals(
                                    tokenBalance.getTokenAddress(),
                                    tokenId);
                        })
                        .findAny()
                        .ifPresent(tokenBalance -> {
                            try {
                                RequestBalanceOutput.TokenBalance.fillInBalance(token,
                                        tokenBalance);
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                        }));
    }

    /**
     * Type 0 gives TRX_SYMBOL, type 1 its id, and types 2 and 5 their contract address. Other
     * types give an empty string, which callers treat as having no id.
     */
    private String parseTokenId(TokenBean tokenBean) {
        String tokenId = "";
        int type = tokenBean.getType();
        switch (type) {
            case 0:
                tokenId = TRX_SYMBOL;
                break;
            case 1:
                tokenId = tokenBean.getId();
                break;
            case 2:
            case 5:
                tokenId = tokenBean.getContractAddress();
                break;
            default:
                break;
        }
        return tokenId;
    }

    private static class Holder {
        private static final SyncCloudTokenManager instance = new SyncCloudTokenManager();
    }

    /**
     * For each account the server returned, the stored list for that environment is replaced by
     * the server's list. Balance and local fields are copied over from any stored token matched by
     * isSameToken, so balances already shown survive the swap. Stored tokens the server did not
     * return are dropped.
     */
    private void saveHomeTokenList(QueryTokenOutput output) {
        IRequest.NET_ENVIRONMENT target =
                IRequest.NET_ENVIRONMENT.valueOf(output.getNetEnvironment());
        output.getData().stream().forEach(account -> {
            try {
                List<TokenBean> tokenList = AssetsHomeDataDaoManager.getTokenList(
                        AppContextUtil.getContext(), account.getAccountAddress(), target);

                List<TokenBean> list = new ArrayList<>();
                // The server's token10 and token20 entries are merged into one asset list. Nothing
                // is added for type 0 unless the server sends it in one of these lists.
                list.addAll(account.getToken10List());
                list.addAll(account.getToken20List());
                list.stream().forEach(result -> {
                    tokenList.stream()
                            .filter(stored -> isSameToken(result, stored))
                            .findFirst()
                            .ifPresent(local -> {
                                result.setBalance(local.getBalance());
                                result.setBalanceStr(local.getBalanceStr());
                                result.setTotalBalance(local.getTotalBalance());
                                result.setTrxCount(local.getTrxCount());
                                result.setIspendinguploading(local.getIspendinguploading());
                                result.setDoDb(local.getDoDb());
                            });
                });
                AssetsHomeData data = buildAssetHomeData(list);
                AssetsHomeDataDaoManager.clearAndAdd(AppContextUtil.getContext(),
                        data, account.getAccountAddress(), target);

                List<NftTokenBean> nftTokenList =
                        NftTokenBeanController.getInstance().getTokenList(AppContextUtil.getContext(),
                                account.getAccountAddress(), target);
                ArrayList<NftTokenBean> nftList = new ArrayList<>();
                account.getToken721List().stream().forEach(result -> {
                    // Copies totalSupplyStr into totalSupply when only the string form is set.
                    if(TextUtils.isEmpty(result.getTotalSupply()) && !TextUtils.isEmpty(result.getTotalSupplyStr())) {
                        result.setTotalSupply(result.getTotalSupplyStr());
                    }
                    // The stored NFT is converted to TokenBean only so isSameToken can compare it.
                    // Only its count, as balanceStr, and doDb are kept.
                    nftTokenList.stream()
                            .filter(stored -> isSameToken(result, stored.convertToTokenBean()))
                            .findFirst()
                            .ifPresent(local -> {
                                result.setBalanceStr(String.valueOf(local.getCount()));
                                result.setDoDb(local.getDoDb());
                            });
                    nftList.add(NftTokenBean.covertFromTokenBean(result));
                });
                NftTokenBeanController.getInstance().clearAndAdd(nftList, account.getAccountAddress(), target);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        });
    }

    /**
     * Tokens of different types never match. Any two type-0 tokens always match. Type 1 compares
     * ids, and types 2 and 5 compare contract addresses.
     */
    public static boolean isSameToken(TokenBean t1, TokenBean t2) {
        if (t1.getType() == 0 && t2.getType() == 0) {
            return true;
        } else if (t1.getType() == 1 && t2.getType() == 1) {
            return TextUtils.equals(t1.getId(), t2.getId());
        } else if (t1.getType() == 2 && t2.getType() == 2) {
            return TextUtils.equals(t1.getContractAddress(), t2.getContractAddress());
        } else if(t1.getType() == 5 && t2.getType() == 5) {
            return TextUtils.equals(t1.getContractAddress(), t2.getContractAddress());
        } else {
            return false;
        }
    }

    public AssetsHomeData buildAssetHomeData(List<TokenBean> tokenBeanList) {
        AssetsHomeData assetsHomeData = new AssetsHomeData();
        // Copied into a CopyOnWriteArrayList, so the later forEach and setTotalSupply calls work
        // on the new list's beans without touching the caller's list.
        assetsHomeData.token =
                new CopyOnWriteArrayList<>(tokenBeanList);
        // single-element arrays so the lambda below can accumulate into them
        BigDecimal[] totalUsd = {new BigDecimal(0)};
        BigDecimal[] totalCny = {new BigDecimal(0)};
        BigDecimal[] totalTrx = {new BigDecimal(0)};
        assetsHomeData.token.stream().forEach(tokenBean -> {
            totalUsd[0] = BigDecimalUtils.sum_(totalUsd[0], tokenBean.getUsdCount());
            totalCny[0] = BigDecimalUtils.sum_(totalCny[0], tokenBean.getCnyCount());
            // Recomputed on every pass from the running total in the selected currency, so only
            // the last pass's value is kept. With an empty list it stays zero and no price is
            // read.
            totalTrx[0] = BigDecimalUtils.div_(
                    SpAPI.THIS.isUsdPrice() ? totalUsd[0] : totalCny[0],
                    Float.valueOf(PriceUpdater.getTRX_price().getPrice()));
            if(TextUtils.isEmpty(tokenBean.getTotalSupply()) &&
                    !TextUtils.isEmpty(tokenBean.getTotalSupplyStr())) {
                tokenBean.setTotalSupply(tokenBean.getTotalSupplyStr());
            }
        });

        assetsHomeData.setTotalUsd(totalUsd[0].toPlainString());
        assetsHomeData.setTotalCny(totalCny[0].toPlainString());
        assetsHomeData.setTotalTRX(totalTrx[0].doubleValue());
        return assetsHomeData;
    }

    /**
     * Wraps one environment name and URL into the map form LocalAssetManager expects.
     */
    public void getRemoteTokenList(String name, String url) {
        HashMap<String, String> envMap = new HashMap<>();
        envMap.put(name, url);
        LocalAssetManager.getInstance(AppContextUtil.getContext())
                .getRemoteTokenList(envMap);
    }

    /**
     * itemPerPage is forwarded as is, and paging is up to LocalAssetManager.
     */
    public Observable<List<TokenBean>> requestSearchAssets(String address, String keyword, int type,int itemPerPage) {
        return LocalAssetManager.getInstance(AppContextUtil.getContext()).requestSearchAssets(address, keyword, type,itemPerPage);
    }
}
