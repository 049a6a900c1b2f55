/*
 * Wraps a single public token string passed to its constructor.
 */
package com.myapplication.acc_viewer.models;

public class TokenId {

    public  String token;
    String userid;

    public  TokenId(String token) {
        this.token = token;
    }
}
