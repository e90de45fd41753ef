/*
 * Settings reads, exposed through the single constant THIS.
 */
package com.velrarex.wallet.db;

import android.content.Context;

import com.velrarex.tron_base.frame.utils.AppContextUtil;

public enum SpAPI {
    THIS;

    /** SharedPreferences file of the settings, and the key of the USD (true) or CNY (false) choice. */
    public static final String PREFS = "settings";
    public static final String USD_PRICE = "usd_price";

    public boolean isUsdPrice() {
        // Read from storage on every call; an unset value means USD. AppContextUtil must have been
        // initialized first.
        return AppContextUtil.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(USD_PRICE, true);
    }
}
