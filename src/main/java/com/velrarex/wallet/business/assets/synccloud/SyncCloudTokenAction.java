/*
 * Values go into SyncTokenParam.action, so SYNC goes out as 0 and OMIT as 1.
 */
package com.velrarex.wallet.business.assets.synccloud;

/** Sent by ordinal: SYNC has the server replace each listed account's lists, OMIT stores nothing. */
public enum SyncCloudTokenAction {
    SYNC,
    OMIT
}
