/*
 * Parsed reply of the cloud token query. It holds a success flag, the environment name the server
 * reports, and each account's followed tokens split into TRC10, TRC20 and NFT lists. Each list
 * starts empty, so a missing group reads as no tokens; an explicit null in the JSON would still
 * replace it.
 */
package com.velrarex.wallet.business.assets.bean.sync;

import com.velrarex.wallet.common.bean.token.TokenBean;

import java.util.ArrayList;
import java.util.List;

public class QueryTokenOutput {
    public boolean success;
    /**
     * Compared by callers against a NET_ENVIRONMENT name to tell which server the data belongs to.
     */
    public String netEnvironment;
    public List<AccountToken> data = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getNetEnvironment() {
        return netEnvironment;
    }

    public void setNetEnvironment(String netEnvironment) {
        this.netEnvironment = netEnvironment;
    }

    public List<AccountToken> getData() {
        return data;
    }

    /** One account's cloud lists, each id resolved into its token. */
    public static class AccountToken {
        public String accountAddress;
        public List<TokenBean> token10List = new ArrayList<>();
        public List<TokenBean> token20List = new ArrayList<>();
        /**
         * Holds the NFT collections, the same group that SyncTokenParam sends as token721List.
         */
        public List<TokenBean> token721List = new ArrayList<>();

        public String getAccountAddress() {
            return accountAddress;
        }

        public List<TokenBean> getToken10List() {
            return token10List;
        }

        public List<TokenBean> getToken20List() {
            return token20List;
        }

        public List<TokenBean> getToken721List() {
            return token721List;
        }
    }
}
