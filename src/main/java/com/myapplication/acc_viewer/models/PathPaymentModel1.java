/*
 * Holds seven strings for one path payment, set by the constructor and read through getters;
 * nothing is parsed or checked, so amounts and the date stay as the caller's text.
 */
package com.myapplication.acc_viewer.models;

public class PathPaymentModel1 {
    String sent_asset,received_asset,amount_sent,amount_received,to,from,date;

    /**
     * All parameters are strings, so passing to and from, or the two amounts, in swapped order
     * still compiles.
     */
    public PathPaymentModel1(String sent_asset, String received_asset, String amount_sent, String amount_received, String to, String from,String date) {
        this.sent_asset = sent_asset;
        this.received_asset = received_asset;
        this.amount_sent = amount_sent;
        this.amount_received = amount_received;
        this.to = to;
        this.from = from;
        this.date = date;
    }

    public String getSent_asset() {
        return sent_asset;
    }

    public String getDate() {
        return date;
    }

    public String getReceived_asset() {
        return received_asset;
    }

    public String getAmount_sent() {
        return amount_sent;
    }

    public String getAmount_received() {
        return amount_received;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }
}
