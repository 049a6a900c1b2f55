// Stand-in for the NovaCrypto BIP-39 library (io.github.novacrypto.bip39), which no registry here serves:
// thrown by MnemonicValidator when the checksum words do not match the entropy.
package io.github.novacrypto.bip39.Validation;

public final class InvalidChecksumException extends Exception {
    public InvalidChecksumException() {
        super("the checksum words do not match the entropy");
    }
}
