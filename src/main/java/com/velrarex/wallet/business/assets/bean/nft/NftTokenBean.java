/*
 * Converts between NftTokenBean and TokenBean. In a TokenBean the item count lives in balanceStr
 * and type is 5.
 */
package com.velrarex.wallet.business.assets.bean.nft;

import android.text.TextUtils;

import com.velrarex.wallet.common.bean.token.TokenBean;

/** A followed NFT collection and how many of its items the wallet holds. */
public class NftTokenBean {
    public String contractAddress;
    public String name;
    public String shortName;
    public String logoUrl;
    public long count;
    /**
     * Carried across both conversions unchanged.
     */
    public int doDb;

    public String getContractAddress() {
        return contractAddress;
    }

    public long getCount() {
        return count;
    }

    public int getDoDb() {
        return doDb;
    }

    /** The count is taken from balanceStr, where the balance of a type 5 token is kept. */
    public static NftTokenBean covertFromTokenBean(TokenBean token) {
        NftTokenBean nft = new NftTokenBean();
        nft.contractAddress = token.getContractAddress();
        nft.name = token.name;
        nft.shortName = token.shortName;
        nft.logoUrl = token.logoUrl;
        // A null or empty balanceStr counts as 0; otherwise it must be a whole number: "3" gives
        // 3, while "3.0" throws NumberFormatException.
        nft.count = TextUtils.isEmpty(token.getBalanceStr()) ? 0 : Long.parseLong(token.getBalanceStr());
        nft.doDb = token.getDoDb();
        return nft;
    }

    public TokenBean convertToTokenBean() {
        TokenBean token = new TokenBean();
        token.type = 5;
        token.contractAddress = contractAddress;
        token.name = name;
        token.shortName = shortName;
        token.logoUrl = logoUrl;
        // The count goes into both balance fields, so covertFromTokenBean reads the same count
        // back from balanceStr.
        token.setBalance(count);
        token.setBalanceStr(String.valueOf(count));
        token.setDoDb(doDb);
        return token;
    }
}
