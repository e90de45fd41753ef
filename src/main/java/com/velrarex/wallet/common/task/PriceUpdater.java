/*
 * Fetches TRX's price in USD or CNY, depending on the setting, and keeps the last successful reply
 * for any thread to read.
 */
package com.velrarex.wallet.common.task;

import com.velrarex.tron_base.frame.net.IRequest;
import com.velrarex.tron_base.frame.utils.LogUtils;
import com.velrarex.wallet.common.bean.Price;
import com.velrarex.wallet.db.SpAPI;
import com.velrarex.wallet.net.HttpAPI;

import io.reactivex.schedulers.Schedulers;

/** Keeps TRX's price in the currency of the USD / CNY setting. */
public class PriceUpdater {
    /**
     * Written on an io thread and read from others; volatile makes each new Price visible. A
     * failed fetch keeps the previous one.
     */
    private static volatile Price trxPrice = new Price();

    public static Price getTRX_price() {
        return trxPrice;
    }

    public static void update() {
        IRequest.getAPI(HttpAPI.class)
                .getTrxPrice(SpAPI.THIS.isUsdPrice() ? "usd" : "cny")
                .subscribeOn(Schedulers.io())
                .subscribe(price -> trxPrice = price, LogUtils::e);
    }
}
