// Stand-in for the NovaCrypto BIP-39 library (io.github.novacrypto.bip39), which no registry here serves:
// a mnemonic length and the entropy it carries.
package io.github.novacrypto.bip39;

public enum Words {
    TWELVE(128);

    private final int bitLength;

    Words(int bitLength) {
        this.bitLength = bitLength;
    }

    public int byteLength() {
        return bitLength / 8;
    }
}
