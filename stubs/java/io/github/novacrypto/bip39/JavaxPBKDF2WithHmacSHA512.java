// Stand-in for the NovaCrypto BIP-39 library (io.github.novacrypto.bip39), which no registry here serves:
// names PBKDF2-HMAC-SHA512 as the seed function; SeedCalculator hands the work on to org.web3j:crypto.
package io.github.novacrypto.bip39;

public enum JavaxPBKDF2WithHmacSHA512 {
    INSTANCE
}
