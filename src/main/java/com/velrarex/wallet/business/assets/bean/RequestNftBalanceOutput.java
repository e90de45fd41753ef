/*
 * Parsed reply of the NFT balance request: how many items the account holds per collection
 * contract address. A reply without data leaves the list empty.
 */
package com.velrarex.wallet.business.assets.bean;

import java.util.ArrayList;
import java.util.List;

public class RequestNftBalanceOutput {
    public List<NftBalance> data = new ArrayList<>();

    public List<NftBalance> getData() {
        return data;
    }

    public static class NftBalance {
        public String tokenAddress;
        public long count;

        public String getTokenAddress() {
            return tokenAddress;
        }

        public long getCount() {
            return count;
        }
    }
}
