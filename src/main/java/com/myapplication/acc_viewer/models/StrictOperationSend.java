/*
 * Holds seven strings for one strict-send record, set by the constructor and read through getters;
 * nothing is parsed or checked, so amounts and times stay as the caller's text.
 */
package com.myapplication.acc_viewer.models;

public class StrictOperationSend {
    String dest_min,destination_asset,amount,sent_asset,destination,source,created_at;

    public String getDestination() {
        return destination;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getSource() {
        return source;
    }

    public String getDest_min() {
        return dest_min;
    }

    public String getDestination_asset() {
        return destination_asset;
    }

    public String getSent_asset() {
        return sent_asset;
    }
    /**
     * Parameter order is not field order: sent_asset comes before amount, and each argument is
     * assigned by name.
     */
    public StrictOperationSend(String dest_min, String destination_asset, String sent_asset,String amount,String destination,String source,String created_at) {
        this.dest_min = dest_min;
        this.destination_asset = destination_asset;
        this.amount=amount;
        this.sent_asset = sent_asset;
        this.destination = destination;
        this.source = source;
        this.created_at=created_at;
    }

    public String getAmount() {
        return amount;
    }
}
