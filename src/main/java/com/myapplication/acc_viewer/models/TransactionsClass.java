/*
 * Holds one transaction in one of two shapes chosen by constructor: a Float amount with a creation
 * time and optional other_id, or string source, destination, amount, fee and creation time. Fields
 * the chosen constructor skips stay null, so the other shape's getters return null.
 */
package com.myapplication.acc_viewer.models;

public class TransactionsClass {
    String source,destination,amount,fee,createdAt;
    String other_id;

    Float amount_xlm;
    public Float getAmount_xlm() {
        return amount_xlm;
    }

    public TransactionsClass(Float amount_xlm, String createdAt, String other_id) {
        this.amount_xlm = amount_xlm;
        this.createdAt = createdAt;
        this.other_id = other_id;
    }

    /**
     * Like the three-argument form but leaves other_id null.
     */
    public TransactionsClass(Float amount, String createdAt) {
        this.amount_xlm = amount;
        this.createdAt = createdAt;
    }

    public String getOther_id() {
        return other_id;
    }

    Boolean trimis;

    public TransactionsClass(String source, String destination, String amount, String fee, String createdAt) {
        this.source = source;
        this.destination = destination;
        this.amount = amount;
        this.fee = fee;
        this.createdAt = createdAt;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public String getAmount() {
        return amount;
    }

    public String getFee() {
        return fee;
    }

    public String getCreatedAt() {
        return createdAt;
    }



}
