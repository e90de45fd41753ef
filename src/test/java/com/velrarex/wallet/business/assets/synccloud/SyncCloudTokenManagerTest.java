/*
 * Robolectric tests that drive the manager from SyncCloudTokenManager.getInstance against local
 * HTTP servers, one per environment, started once by WalletServer and answering from a fixed data
 * file. Each test seeds state through shared preferences and the DAO managers, which hold a token
 * list per address and environment. It then calls the manager and checks what comes back or what
 * is left in the stores. Results are taken with blockingFirst. Catalogue and price loads arrive
 * asynchronously, so tests poll with await before asserting. Tests that stop a server put a fresh
 * one back on the same port in finally, and the new server's cloud store starts empty.
 */
package com.velrarex.wallet.business.assets.synccloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.velrarex.tron_base.frame.net.IRequest;
import com.velrarex.tron_base.frame.utils.AppContextUtil;
import com.velrarex.tron_base.frame.utils.RxManager;
import com.velrarex.wallet.business.assets.bean.asset.AssetsHomeData;
import com.velrarex.wallet.business.assets.bean.nft.NftAssetOutput;
import com.velrarex.wallet.business.assets.bean.nft.NftTokenBean;
import com.velrarex.wallet.business.assets.bean.sync.SyncTokenOutput;
import com.velrarex.wallet.business.nft.dao.NftTokenBeanController;
import com.velrarex.wallet.common.bean.token.TokenBean;
import com.velrarex.wallet.common.task.PriceUpdater;
import com.velrarex.wallet.db.Controller.AssetsHomeDataDaoManager;
import com.velrarex.wallet.db.SpAPI;
import com.velrarex.wallet.db.wallet.WalletUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import io.reactivex.disposables.Disposable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.WalletServer;

@RunWith(RobolectricTestRunner.class)
public class SyncCloudTokenManagerTest {
    private static final String ALPHA = "TWalletAlpha";
    private static final String BETA = "TWalletBeta";
    private static final IRequest.NET_ENVIRONMENT RELEASE = IRequest.NET_ENVIRONMENT.RELEASE;
    private static final IRequest.NET_ENVIRONMENT NILE = IRequest.NET_ENVIRONMENT.NILE;
    /**
     * Maps environment name to running server, filled by startAll; tests that stop a server put
     * its replacement here so stopServers closes that one too.
     */
    private static Map<String, HttpServer> servers;

    private final SyncCloudTokenManager manager = SyncCloudTokenManager.getInstance();

    @BeforeClass
    public static void startServers() throws Exception {
        servers = WalletServer.startAll();
    }

    @AfterClass
    public static void stopServers() {
        servers.values().forEach(server -> server.stop(0));
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s at most), then asserts once more, so a
     * condition that never turns true fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Context context() {
        return AppContextUtil.getContext();
    }

    private static List<String> names(List<TokenBean> tokens) {
        return tokens.stream().map(token -> token.shortName).collect(Collectors.toList());
    }

    /**
     * Types 0 and 1 carry their key in id and higher types in contractAddress, the same split the
     * server's idOf uses to look tokens up.
     */
    private static TokenBean token(int type, String id, String shortName) {
        TokenBean token = new TokenBean();
        token.type = type;
        token.id = type <= 1 ? id : null;
        token.contractAddress = type <= 1 ? null : id;
        token.shortName = shortName;
        return token;
    }

    /**
     * Writes the wallet list JSON under the key WalletUtils.PREFS in the preference file of the
     * same name; commit writes before returning, so the manager can read it at once.
     */
    private static void storeWallets(String json) {
        context().getSharedPreferences(WalletUtils.PREFS, Context.MODE_PRIVATE).edit()
                .putString(WalletUtils.PREFS, json).commit();
    }

    private static void storeTwoWallets() {
        // BETA carries watchNotPaired, so the sync tests also cover a watch-only wallet.
        storeWallets("[{\"address\":\"" + ALPHA + "\"},{\"address\":\"" + BETA + "\",\"watchNotPaired\":true}]");
    }

    private static void store(String address, IRequest.NET_ENVIRONMENT environment, TokenBean... tokens) {
        AssetsHomeData data = new AssetsHomeData();
        data.token = List.of(tokens);
        AssetsHomeDataDaoManager.clearAndAdd(context(), data, address, environment);
    }

    private static List<TokenBean> stored(String address, IRequest.NET_ENVIRONMENT environment) {
        return AssetsHomeDataDaoManager.getTokenList(context(), address, environment);
    }

    /**
     * Asks every sync-cloud host for its catalogue, then waits until ALPHA's home list is
     * non-empty, taken as the sign that the catalogue has arrived.
     */
    private void loadCatalogue() throws InterruptedException {
        for (Map.Entry<String, String> host : IRequest.getSyncCloudTokenHosts().entrySet()) {
            manager.getRemoteTokenList(host.getKey(), host.getValue() + "api/wallet/v2/tokens");
        }
        await(() -> manager.getHomeTokenList(ALPHA).blockingFirst().size() > 0);
    }

    private static void awaitPrice(String price) throws InterruptedException {
        // Compares strings, so the price text must equal the argument exactly, not merely
        // numerically.
        await(() -> price.equals(PriceUpdater.getTRX_price().getPrice()));
    }

    @Test
    public void catalogueGivesTopTokensToAWalletWithNothingStored() throws Exception {
        // Before the catalogue loads, a wallet with nothing stored is expected to get an empty
        // home list rather than an error.
        assertTrue(manager.getHomeTokenList(ALPHA).blockingFirst().isEmpty());
        loadCatalogue();
        assertEquals(List.of("USDT", "BTT", "TRX"), names(manager.getHomeTokenList(ALPHA).blockingFirst()));
        assertEquals(List.of("TPUNK"), names(manager.getHomeNftTokenList(ALPHA).blockingFirst()));
    }

    @Test
    public void homeAssetsCarryBalancesAndTotalsInTheChosenCurrency() throws Exception {
        loadCatalogue();
        // Waiting for 0.1 makes sure the TRX price is in place before the totals are built, since
        // totalTRX depends on it.
        awaitPrice("0.1");
        AssetsHomeData home = manager.requestFollowAssets(ALPHA).blockingFirst().data;
        assertEquals(List.of(20.0, 5000.0, 1000.0),
                home.token.stream().map(TokenBean::getBalance).collect(Collectors.toList()));
        // The expected figures fit totalTRX as the chosen-currency total over the TRX price: 125 /
        // 0.1 = 1250.
        assertEquals(125, Double.parseDouble(home.totalUsd), 1e-9);
        assertEquals(979, Double.parseDouble(home.totalCny), 1e-9);
        assertEquals(1250, home.totalTRX, 1e-9);

        // With USD_PRICE off, update fetches a new TRX price, 0.8, and rebuilding the same tokens
        // is expected to give the CNY total over it: 979 / 0.8 = 1223.75.
        context().getSharedPreferences(SpAPI.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(SpAPI.USD_PRICE, false).commit();
        PriceUpdater.update();
        awaitPrice("0.8");
        assertEquals(1223.75, manager.buildAssetHomeData(home.token).totalTRX, 1e-9);
    }

    @Test
    public void collectionsCountTheHeldNfts() throws Exception {
        loadCatalogue();
        // The count comes from the nft_balance answer, which gives each held NFT contract with its
        // count, 3 for TPUNK.
        NftAssetOutput collections = manager.requestUserCollections(ALPHA).blockingFirst();
        assertEquals(1, collections.data.size());
        assertEquals("TXpunk000004", collections.data.get(0).getContractAddress());
        assertEquals(3, collections.data.get(0).getCount());
    }

    @Test
    public void searchSortsOfficialThenMatchRateThenShortNameWithBalances() {
        // Each found token is paired with what ALPHA holds: 3 is TPUNK's NFT count, and str gets 0
        // because the server's balance answer leaves out ids the address does not hold.
        List<TokenBean> found = manager.requestSearchWithBalanceAssets(ALPHA, "tr", 0, 1, 10).blockingFirst();
        assertEquals(List.of("TRX", "TPUNK", "str", "TRC"), names(found));
        assertEquals(List.of(1000.0, 3.0, 0.0, 10.0),
                found.stream().map(TokenBean::getBalance).collect(Collectors.toList()));
        // Type 2 makes the server keep only type-2 tokens, so only the two contract tokens remain.
        assertEquals(List.of("TRC", "str"), names(manager.requestSearchAssets(ALPHA, "tr", 2, 10).blockingFirst()));
    }

    @Test
    public void followAndUnfollowChangeTheHomeListsAndSignalStartAndEnd() throws Exception {
        List<Object> signals = new ArrayList<>();
        // Collects every value posted on this event; a follow change is expected to post true
        // before it starts and false when it ends.
        Disposable listener = new RxManager().on("local_followed_token_changed", signals::add);
        TokenBean trc = token(2, "TXcoin000002", "TRC");
        assertTrue(manager.addFollowedToken(ALPHA, List.of(trc, token(5, "TXpunk000004", "TPUNK"))));
        assertEquals(List.of(true, false), signals);
        // Only TRC appears in the home assets, with balance 10; TPUNK is type 5 and shows up
        // instead among the collections with count 3.
        assertEquals(List.of(10.0), manager.requestFollowAssets(ALPHA).blockingFirst().data.token
                .stream().map(TokenBean::getBalance).collect(Collectors.toList()));
        assertEquals(3, manager.requestUserCollections(ALPHA).blockingFirst().data.get(0).getCount());

        assertTrue(manager.deleteFollowedToken(ALPHA, List.of(trc, token(5, "TXpunk000004", "TPUNK"))));
        assertTrue(stored(ALPHA, RELEASE).isEmpty());
        assertTrue(NftTokenBeanController.getInstance().getTokenList(context(), ALPHA).isEmpty());

        signals.clear();
        // Corrupting the stored JSON under this key makes both calls return false, yet each still
        // posts its start and end signal.
        context().getSharedPreferences("assets_home_data", Context.MODE_PRIVATE).edit()
                .putString(RELEASE.name() + ALPHA, "not json").commit();
        assertFalse(manager.addFollowedToken(ALPHA, List.of(trc)));
        assertFalse(manager.deleteFollowedToken(ALPHA, List.of(trc)));
        assertEquals(List.of(true, false, true, false), signals);
        listener.dispose();
    }

    @Test
    public void syncThenQueryBringsEachWalletsListsBackPerEnvironment() throws Exception {
        loadCatalogue();
        storeTwoWallets();
        store(ALPHA, RELEASE, token(2, "TXcoin000002", "TRC"));
        // Sync sends every stored wallet; the answer reports on RELEASE.
        SyncTokenOutput synced = manager.syncCloudTokenList(SyncCloudTokenAction.SYNC).blockingFirst();
        assertTrue(synced.success);
        assertEquals("RELEASE", synced.getEnvironment());

        // A balance of 7 set after the sync must survive the query, which takes the list and logo
        // from the cloud but keeps the locally held amount.
        TokenBean held = token(2, "TXcoin000002", "TRC");
        held.setBalance(7);
        store(ALPHA, RELEASE, held);
        // Clearing BETA locally shows that its lists come back from the cloud rather than staying
        // on disk.
        manager.deleteWalletTokens(BETA);
        assertTrue(manager.queryCloudToken().blockingFirst());
        List<TokenBean> alpha = stored(ALPHA, RELEASE);
        assertEquals(List.of("TRC"), names(alpha));
        assertEquals("logo/trc.png", alpha.get(0).logoUrl);
        assertEquals(7, alpha.get(0).getBalance(), 0);
        // BETA had nothing stored when synced and still gets the catalogue tokens back; so does
        // ALPHA on NILE, so each environment keeps its own lists.
        assertEquals(List.of("BTT", "TRX", "USDT"), names(stored(BETA, RELEASE)));
        assertEquals(List.of("BTT", "TRX", "USDT"), names(stored(ALPHA, NILE)));
        assertEquals("TXpunk000004", NftTokenBeanController.getInstance()
                .getTokenList(context(), BETA, RELEASE).get(0).getContractAddress());
    }

    @Test
    public void omitStoresNothingReadsNoWalletAndAnEmptyAnswerKeepsTheStores() {
        String gamma = "TWalletGamma";
        storeWallets("[{\"address\":\"" + gamma + "\"}]");
        store(gamma, RELEASE, token(0, "_", "TRX"));
        // OMIT makes the server store nothing, so the query finds no account, still succeeds, and
        // must leave the stored TRX list untouched.
        assertTrue(manager.syncCloudTokenList(SyncCloudTokenAction.OMIT).blockingFirst().success);
        assertTrue(manager.queryCloudToken().blockingFirst());
        assertEquals(List.of("TRX"), names(stored(gamma, RELEASE)));

        // An unreadable wallet list is expected to count as no wallets, not as a failure.
        storeWallets("not json");
        assertTrue(manager.syncCloudTokenList(SyncCloudTokenAction.OMIT).blockingFirst().success);
    }

    @Test
    public void onlyReleaseDecidesAndFailedBalanceCallsDiffer() throws Exception {
        storeTwoWallets();
        // With NILE down both calls still succeed, because only the RELEASE answer decides the
        // result.
        servers.remove("NILE").stop(0);
        try {
            assertTrue(manager.syncCloudTokenList(SyncCloudTokenAction.SYNC).blockingFirst().success);
            assertTrue(manager.queryCloudToken().blockingFirst());
        } finally {
            // Must be the port net.properties gives NILE, or later tests would find no server
            // there; the new server has an empty cloud store.
            servers.put("NILE", WalletServer.start(8867));
        }
        servers.remove("RELEASE").stop(0);
        try {
            SyncTokenOutput synced = manager.syncCloudTokenList(SyncCloudTokenAction.SYNC).blockingFirst();
            assertFalse(synced.success);
            assertEquals("RELEASE", synced.getEnvironment());
            assertFalse(manager.queryCloudToken().blockingFirst());

            List<TokenBean> tokens = List.of(token(0, "_", "TRX"));
            // A failed fungible balance call hands back the same list with balances left at 0,
            // whereas the NFT call ends in an error; materialize turns that error into a
            // notification the test can inspect instead of a thrown exception.
            assertEquals(tokens, manager.getTokenListInfo(ALPHA, tokens).blockingFirst());
            assertEquals(0, tokens.get(0).getBalance(), 0);
            assertTrue(manager.getNftTokenListInfo(ALPHA, List.of(token(5, "TXpunk000004", "TPUNK")))
                    .materialize().blockingFirst().isOnError());
        } finally {
            servers.put("RELEASE", WalletServer.start(8866));
        }
    }

    @Test
    public void deleteWalletTokensEmptiesEveryEnvironment() {
        // Seeds every environment for both wallets so the checks below show that only ALPHA's
        // stores were emptied, in all of them.
        for (IRequest.NET_ENVIRONMENT environment : IRequest.NET_ENVIRONMENT.values()) {
            store(ALPHA, environment, token(0, "_", "TRX"));
            store(BETA, environment, token(0, "_", "TRX"));
            NftTokenBeanController.getInstance().clearAndAdd(
                    List.of(NftTokenBean.covertFromTokenBean(token(5, "TXpunk000004", "TPUNK"))), ALPHA, environment);
        }
        manager.deleteWalletTokens(ALPHA);
        for (IRequest.NET_ENVIRONMENT environment : IRequest.NET_ENVIRONMENT.values()) {
            assertTrue(stored(ALPHA, environment).isEmpty());
            assertTrue(NftTokenBeanController.getInstance().getTokenList(context(), ALPHA, environment).isEmpty());
            assertEquals(1, stored(BETA, environment).size());
        }
    }

    @Test
    public void customTokensGetTheLogoTheServerKnows() {
        storeTwoWallets();
        store(ALPHA, RELEASE, token(2, "TXcoin000002", "TRC"), token(2, "TXstream0003", "str"));
        store(BETA, RELEASE, token(2, "TXcoin000002", "TRC"));
        // Checked right after the call with no await, so the logo update is expected to finish
        // before the call returns.
        manager.requestCustomTokenLogo();
        assertEquals("logo/trc.png", stored(BETA, RELEASE).get(0).logoUrl);
        List<TokenBean> alpha = stored(ALPHA, RELEASE);
        assertEquals("logo/trc.png", alpha.get(0).logoUrl);
        // str keeps a null logo because the server's logo answer drops tokens it does not know or
        // whose logoUrl is empty.
        assertEquals(null, alpha.get(1).logoUrl);
    }
}
