// Stand-in for the NovaCrypto BIP-39 library (io.github.novacrypto.bip39), which no registry here serves:
// the 64-byte BIP-39 seed (PBKDF2-HMAC-SHA512, 2048 rounds, salt "mnemonic" + passphrase, both NFKD),
// computed by org.web3j:crypto's MnemonicUtils.
package io.github.novacrypto.bip39;

import java.text.Normalizer;

import org.web3j.crypto.MnemonicUtils;

public class SeedCalculator {

    public SeedCalculator(JavaxPBKDF2WithHmacSHA512 hashAlgorithm) {
    }

    public byte[] calculateSeed(String mnemonic, String passphrase) {
        return MnemonicUtils.generateSeed(Normalizer.normalize(mnemonic, Normalizer.Form.NFKD),
                Normalizer.normalize(passphrase, Normalizer.Form.NFKD));
    }
}
