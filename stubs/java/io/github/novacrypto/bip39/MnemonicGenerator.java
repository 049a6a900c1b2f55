// Stand-in for the NovaCrypto BIP-39 library (io.github.novacrypto.bip39), which no registry here serves:
// turns entropy into its BIP-39 words (single spaces between them) with org.web3j:crypto's MnemonicUtils.
package io.github.novacrypto.bip39;

import io.github.novacrypto.bip39.wordlists.English;

import org.web3j.crypto.MnemonicUtils;

public class MnemonicGenerator {

    public interface Target {
        void append(CharSequence string);
    }

    public MnemonicGenerator(English wordList) {
    }

    public void createMnemonic(byte[] entropy, Target target) {
        target.append(MnemonicUtils.generateMnemonic(entropy));
    }
}
