/*
 * A wallet's token list with its totals in USD and CNY, kept as text, and in TRX. The token stores
 * keep only the list, so the totals are never persisted through them.
 */
package com.velrarex.wallet.business.assets.bean.asset;

import com.velrarex.wallet.common.bean.token.TokenBean;

import java.util.List;

public class AssetsHomeData {
    public List<TokenBean> token;
    public String totalUsd;
    public String totalCny;
    public double totalTRX;

    public void setTotalUsd(String totalUsd) {
        this.totalUsd = totalUsd;
    }

    public void setTotalCny(String totalCny) {
        this.totalCny = totalCny;
    }

    public void setTotalTRX(double totalTRX) {
        this.totalTRX = totalTRX;
    }
}
