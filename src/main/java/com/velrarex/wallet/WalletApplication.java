/*
 * Stores the Context before starting the price fetch, because PriceUpdater.update reads the
 * currency setting through AppContextUtil.
 */
package com.velrarex.wallet;

import android.app.Application;

import com.velrarex.tron_base.frame.utils.AppContextUtil;
import com.velrarex.wallet.common.task.PriceUpdater;

public class WalletApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextUtil.init(this);
        PriceUpdater.update();
    }
}
