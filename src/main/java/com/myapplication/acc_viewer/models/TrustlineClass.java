/*
 * Describes one trustline by asset code, issuer and limit; of its three constructors, one adds a
 * creation time and another a balance and authorization flag. Strings a constructor skips stay
 * null and authorized stays false.
 */
package com.myapplication.acc_viewer.models;

public class TrustlineClass {
    String asset_code,issuer,limit,created_at;

    public String getAmount() {
        return amount;
    }
    String amount;

    public boolean isAuthorized() {
        return authorized;
    }

    boolean authorized;

    public String getAsset_code() {
        return asset_code;
    }

    public TrustlineClass(String asset_code, String issuer, String limit, String created_at) {
        this.asset_code = asset_code;
        this.issuer = issuer;
        this.limit = limit;
        this.created_at = created_at;
    }

    public TrustlineClass(String asset_code, String issuer, String limit) {
        this.asset_code = asset_code;
        this.issuer = issuer;
        this.limit = limit;
    }
    /**
     * The Boolean argument unboxes into the primitive field, so passing null throws a
     * NullPointerException.
     */
    public TrustlineClass(String asset_code, String issuer, String limit,String amount,Boolean authorized) {
        this.asset_code = asset_code;
        this.issuer = issuer;
        this.limit = limit;
        this.amount = amount;
        this.authorized = authorized;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getLimit() {
        return limit;
    }
}
