// Stand-in for the NovaCrypto BIP-39 library (io.github.novacrypto.bip39), which no registry here serves:
// thrown by MnemonicValidator when the word count is not 12, 15, 18, 21 or 24.
package io.github.novacrypto.bip39.Validation;

public final class InvalidWordCountException extends Exception {
    public InvalidWordCountException() {
        super("the word count is not 12, 15, 18, 21 or 24");
    }
}
