// Stand-in for the Stellar mnemonics library (com.soneso.stellarmnemonics), which no registry here serves:
// SEP-0005 key derivation. The BIP-39 seed of the words and passphrase comes from org.web3j:crypto's
// MnemonicUtils; stellar-sdk's KeyPair.fromBip39Seed derives the ed25519 key along m/44'/148'/index'
// (SLIP-0010) and makes the key pair.
package com.soneso.stellarmnemonics;

import java.text.Normalizer;

import org.stellar.sdk.KeyPair;
import org.web3j.crypto.MnemonicUtils;

public class Wallet {

    public static KeyPair createKeyPair(char[] mnemonic, char[] passphrase, int index) throws WalletException {
        String words = Normalizer.normalize(new String(mnemonic), Normalizer.Form.NFKD);
        String password = passphrase == null ? "" : Normalizer.normalize(new String(passphrase), Normalizer.Form.NFKD);
        // Words that are not a BIP-39 mnemonic (unknown word, wrong count or checksum) give no key pair.
        if (!MnemonicUtils.validateMnemonic(words)) {
            throw new WalletException("Invalid mnemonic");
        }
        return KeyPair.fromBip39Seed(MnemonicUtils.generateSeed(words, password), index);
    }
}
