// Stand-in for the NovaCrypto BIP-39 library (io.github.novacrypto.bip39), which no registry here serves:
// checks a mnemonic against the BIP-39 rules, each failure with its own exception; the word list and the
// checksum come from org.web3j:crypto's MnemonicUtils.
package io.github.novacrypto.bip39;

import io.github.novacrypto.bip39.Validation.InvalidChecksumException;
import io.github.novacrypto.bip39.Validation.InvalidWordCountException;
import io.github.novacrypto.bip39.Validation.UnexpectedWhiteSpaceException;
import io.github.novacrypto.bip39.Validation.WordNotFoundException;
import io.github.novacrypto.bip39.wordlists.English;

import org.web3j.crypto.MnemonicUtils;

public class MnemonicValidator {

    private MnemonicValidator() {
    }

    public static MnemonicValidator ofWordList(English wordList) {
        return new MnemonicValidator();
    }

    public void validate(CharSequence mnemonic) throws InvalidChecksumException, InvalidWordCountException,
            WordNotFoundException, UnexpectedWhiteSpaceException {
        String text = mnemonic.toString();
        // Words are separated by exactly one space, with none before the first or after the last.
        String[] words = text.split(" ", -1);
        for (String word : words) {
            if (word.isEmpty() || !word.equals(word.replaceAll("\\s", ""))) {
                throw new UnexpectedWhiteSpaceException();
            }
        }
        // 12, 15, 18, 21 or 24 words: 128 to 256 bits of entropy.
        if (words.length % 3 != 0 || words.length < 12 || words.length > 24) {
            throw new InvalidWordCountException();
        }
        for (String word : words) {
            if (!MnemonicUtils.getWords().contains(word)) {
                throw new WordNotFoundException(word);
            }
        }
        if (!MnemonicUtils.validateMnemonic(text)) {
            throw new InvalidChecksumException();
        }
    }
}
