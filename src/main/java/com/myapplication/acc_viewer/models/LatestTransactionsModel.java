/*
 * Holds one transaction entry as three strings (amount, date, token) set by the constructor; the
 * class has getters and no setters.
 */
package com.myapplication.acc_viewer.models;

public class LatestTransactionsModel {
    String amount,date,token;

    public LatestTransactionsModel(String amount, String date, String token) {
        this.amount = amount;
        this.date = date;
        this.token = token;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getToken() {
        return token;
    }
}
