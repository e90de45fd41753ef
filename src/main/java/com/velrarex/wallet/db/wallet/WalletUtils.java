/*
 * Reads the stored wallet list from preferences on each call.
 */
package com.velrarex.wallet.db.wallet;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velrarex.tron_base.frame.utils.AppContextUtil;

import java.util.ArrayList;
import java.util.List;

import org.tron.walletserver.Wallet;

public class WalletUtils {
    /** SharedPreferences file and key of the stored wallets, a JSON list of Wallet. */
    public static final String PREFS = "wallets";

    public static List<Wallet> getAllWallets() {
        // "wallets" serves as both the file name and the key; nothing stored yields a new empty
        // list, and init on AppContextUtil must have run.
        String json = AppContextUtil.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREFS, null);
        return json == null ? new ArrayList<>() : JSON.parseArray(json, Wallet.class);
    }
}
