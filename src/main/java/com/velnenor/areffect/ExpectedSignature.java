package com.velnenor.areffect;

final class ExpectedSignature {
    // SHA-256 digest of the signing certificate expected on the core package.
    private static final byte[] expectedDigest = {
        0x15, 0x63, 0x52, 0x01, (byte)0x9a, 0x4c, (byte)0xbb, 0x75,
        0x6e, 0x52, (byte)0xf3, (byte)0xfa, (byte)0xd3, 0x2e, 0x74, 0x41,
        (byte)0xc1, 0x43, (byte)0xef, 0x7d, 0x65, (byte)0xf0, 0x35, (byte)0x98,
        (byte)0xbc, (byte)0xc0, (byte)0xe1, (byte)0x84, 0x6d, 0x2e, 0x2c, (byte)0xfb,
    };

    public static byte[] getExpectedDigest() {
        // The same array is returned each time, so callers must not modify it.
        return expectedDigest;
    }
}
