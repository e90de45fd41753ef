/*
 * Reply wrapper: a numeric status code and the home asset data.
 */
package com.velrarex.wallet.business.assets.bean.asset;

public class AssetsHomeOutput {
    public int code;
    public AssetsHomeData data;
}
