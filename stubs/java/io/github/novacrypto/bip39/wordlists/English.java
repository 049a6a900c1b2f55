// Stand-in for the NovaCrypto BIP-39 library (io.github.novacrypto.bip39), which no registry here serves:
// names the standard English BIP-39 word list, which org.web3j:crypto's MnemonicUtils holds and uses.
package io.github.novacrypto.bip39.wordlists;

public enum English {
    INSTANCE
}
