package com.lanravo;

/**
 * Digest algorithms; toString gives the name MessageDigest.getInstance expects.
 */
public enum HashAlgorithm {
    MD5("MD5"),
    SHA1("SHA-1"),
    SHA256("SHA-256");

    private final String digestName;

    HashAlgorithm(String digestName) {
        this.digestName = digestName;
    }

    @Override
    public String toString() {
        return digestName;
    }
}
