/*
 * Body of a balance request: one account address plus the token identifiers to report on.
 */
package com.velrarex.wallet.business.assets.bean;

import java.util.List;

public class RequestBalanceParam {
    public String accountAddress;
    public List<String> tokenList;

    public void setAccountAddress(String accountAddress) {
        this.accountAddress = accountAddress;
    }

    public void setTokenList(List<String> tokenList) {
        this.tokenList = tokenList;
    }
}
