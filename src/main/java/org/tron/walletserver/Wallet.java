/*
 * Both fields are public and also exposed through getters; an address without watchNotPaired set
 * reads false.
 */
package org.tron.walletserver;

/** A stored wallet: its address, and whether it is a watch-only wallet not paired with a signer. */
public class Wallet {
    public String address;
    public boolean watchNotPaired;

    public String getAddress() {
        return address;
    }

    public boolean isWatchNotPaired() {
        return watchNotPaired;
    }
}
