/*
 * Body of the cloud token query; the list is final, so it is filled by adding to what getAddresses
 * returns.
 */
package com.velrarex.wallet.business.assets.bean.sync;

import java.util.ArrayList;
import java.util.List;

public class QueryTokenParam {
    private final List<String> addresses = new ArrayList<>();

    public List<String> getAddresses() {
        return addresses;
    }
}
