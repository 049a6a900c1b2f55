// Stand-in for the NovaCrypto BIP-39 library (io.github.novacrypto.bip39), which no registry here serves:
// thrown by MnemonicValidator when words are not separated by single spaces.
package io.github.novacrypto.bip39.Validation;

public final class UnexpectedWhiteSpaceException extends Exception {
    public UnexpectedWhiteSpaceException() {
        super("words are not separated by single spaces");
    }
}
