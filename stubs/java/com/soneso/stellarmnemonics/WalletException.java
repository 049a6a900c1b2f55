// Stand-in for the Stellar mnemonics library (com.soneso.stellarmnemonics), which no registry here serves:
// thrown by Wallet when no key pair can be derived from the words given.
package com.soneso.stellarmnemonics;

public class WalletException extends Exception {
    public WalletException(String message) {
        super(message);
    }
}
