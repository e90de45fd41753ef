/*
 * Reply of the TRX price request: the price as decimal text, "0" until a reply replaces it.
 */
package com.velrarex.wallet.common.bean;

public class Price {
    public String price = "0";

    public String getPrice() {
        return price;
    }
}
