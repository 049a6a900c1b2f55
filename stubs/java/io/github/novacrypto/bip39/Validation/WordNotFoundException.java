// Stand-in for the NovaCrypto BIP-39 library (io.github.novacrypto.bip39), which no registry here serves:
// thrown by MnemonicValidator when a word is not in the word list.
package io.github.novacrypto.bip39.Validation;

public final class WordNotFoundException extends Exception {
    public WordNotFoundException(CharSequence word) {
        super("Word not found in word list \"" + word + "\"");
    }
}
