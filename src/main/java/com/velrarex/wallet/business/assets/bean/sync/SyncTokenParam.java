/*
 * Body of a cloud sync: an action, plus per account the ids of the followed tokens grouped as
 * TRC10, TRC20 and NFT.
 */
package com.velrarex.wallet.business.assets.bean.sync;

import java.util.ArrayList;
import java.util.List;

public class SyncTokenParam {
    /**
     * Holds a SyncCloudTokenAction ordinal (SYNC 0, OMIT 1), so reordering that enum changes what
     * the server receives.
     */
    public int action;
    public List<AccountTokenList> list;

    public void setAction(int action) {
        this.action = action;
    }

    public void setList(List<AccountTokenList> list) {
        this.list = list;
    }

    /** One account's followed ids: TRC10 ids (and "_" for TRX), TRC20 and NFT contract addresses. */
    public static class AccountTokenList {
        public String accountAddress;
        public int type;
        /**
         * The three lists start empty and are filled through their getters.
         */
        public List<String> token10List = new ArrayList<>();
        public List<String> token20List = new ArrayList<>();
        public List<String> token721List = new ArrayList<>();

        public void setAccountAddress(String accountAddress) {
            this.accountAddress = accountAddress;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<String> getToken10List() {
            return token10List;
        }

        public List<String> getToken20List() {
            return token20List;
        }

        public List<String> getToken721List() {
            return token721List;
        }
    }
}
