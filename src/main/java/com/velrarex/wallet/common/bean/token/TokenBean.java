/*
 * Used for stored, fetched and balance-filled tokens alike, so the fields are public and the JSON
 * converter fills them directly.
 */
package com.velrarex.wallet.common.bean.token;

/** A token: type 0 is TRX, 1 a TRC10 (by id), 2 a TRC20 and 5 an NFT (by contract address). */
public class TokenBean {
    public int type;
    public String id;
    public String contractAddress;
    public String name;
    public String shortName;
    public String logoUrl;
    public int isOfficial;
    /**
     * LocalAssetManager treats values 1 and 2 as top tokens.
     */
    public int top;
    public double matchRate;
    /**
     * Parsed from balanceStr, which keeps the exact text: "12345678901234567890" parses to about
     * 1.2345678901234567E19, but the string keeps every digit.
     */
    public double balance;
    /**
     * For type 5 this holds the whole item count that NftTokenBean reads back.
     */
    public String balanceStr;
    public double totalBalance;
    public double trxCount;
    /**
     * usdCount and cnyCount have no setters; RequestBalanceOutput assigns the fields directly.
     */
    public double usdCount;
    public double cnyCount;
    public String totalSupply;
    public String totalSupplyStr;
    public int ispendinguploading;
    /**
     * Passed through NftTokenBean conversions unchanged.
     */
    public int doDb;

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getContractAddress() {
        return contractAddress;
    }

    public int getTop() {
        return top;
    }

    public double getMatchRate() {
        return matchRate;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getBalanceStr() {
        return balanceStr;
    }

    public void setBalanceStr(String balanceStr) {
        this.balanceStr = balanceStr;
    }

    public double getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(double totalBalance) {
        this.totalBalance = totalBalance;
    }

    public double getTrxCount() {
        return trxCount;
    }

    public void setTrxCount(double trxCount) {
        this.trxCount = trxCount;
    }

    public double getUsdCount() {
        return usdCount;
    }

    public double getCnyCount() {
        return cnyCount;
    }

    public String getTotalSupply() {
        return totalSupply;
    }

    public void setTotalSupply(String totalSupply) {
        this.totalSupply = totalSupply;
    }

    public String getTotalSupplyStr() {
        return totalSupplyStr;
    }

    public int getIspendinguploading() {
        return ispendinguploading;
    }

    public void setIspendinguploading(int ispendinguploading) {
        this.ispendinguploading = ispendinguploading;
    }

    public int getDoDb() {
        return doDb;
    }

    public void setDoDb(int doDb) {
        this.doDb = doDb;
    }
}
