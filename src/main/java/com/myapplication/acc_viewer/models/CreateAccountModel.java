/*
 * Holds an account-creation time and its starting balance as plain strings, set by the constructor
 * and read through two getters.
 */
package com.myapplication.acc_viewer.models;

public class CreateAccountModel {
    String created_at,starting_balance;

    public String getCreated_at() {
        return created_at;
    }

    public String getStarting_balance() {
        return starting_balance;
    }

    public CreateAccountModel(String created_at, String starting_balance) {
        this.created_at = created_at;
        this.starting_balance = starting_balance;
    }
}
