/*
 * Reply wrapper: a status code and a list of NFT collections; data stays null until it is set.
 */
package com.velrarex.wallet.business.assets.bean.nft;

import java.util.List;

public class NftAssetOutput {
    public int code;
    public List<NftTokenBean> data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<NftTokenBean> data) {
        this.data = data;
    }
}
