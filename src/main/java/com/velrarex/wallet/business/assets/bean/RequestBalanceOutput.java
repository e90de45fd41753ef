/*
 * Parsed reply of a balance request: one entry per held token, with its balance text and its
 * values in USD, CNY and TRX.
 */
package com.velrarex.wallet.business.assets.bean;

import com.velrarex.wallet.common.bean.token.TokenBean;

import java.util.ArrayList;
import java.util.List;

public class RequestBalanceOutput {
    /**
     * Starts empty, so a reply without data reads as no balances rather than null.
     */
    public List<TokenBalance> data = new ArrayList<>();

    public List<TokenBalance> getData() {
        return data;
    }

    /** One held token: tokenAddress is its id ("_" for TRX) or contract address. */
    public static class TokenBalance {
        public String tokenAddress;
        public String balance;
        public double usdCount;
        public double cnyCount;
        public double trxCount;

        public String getTokenAddress() {
            return tokenAddress;
        }

        /** Throws NumberFormatException when the balance is no number. */
        public static void fillInBalance(TokenBean token, TokenBalance balance) {
            // The balance is parsed first, so a malformed or null balance throws before any field
            // of the token changes.
            token.setBalance(Double.parseDouble(balance.balance));
            // The original text is kept as well, because the double can lose digits that the
            // string still has.
            token.setBalanceStr(balance.balance);
            token.usdCount = balance.usdCount;
            token.cnyCount = balance.cnyCount;
            token.setTrxCount(balance.trxCount);
        }
    }
}
