/*
 * Option-byte data for a device series: a four-byte address plus two four-byte values, each
 * returned by its own getter. ConfigST entries reference G0Serie through their valorOptionBytes
 * field.
 */
package br.com.brisaro.protocoloBootloader.enums;

public enum VetorOptionBytes {
    G0Serie(new byte[]{0x1F, (byte) 0xFF, 0x78, 0x00}, new byte[]{(byte) 0xAA, (byte) 0xE1, (byte) 0xFF, (byte) 0xDE}, new byte[]{(byte) 0xBB, (byte) 0xE1, (byte) 0xFF, (byte) 0xDF});

    /**
     * The fields are final, but the getters return the arrays themselves, so all callers share one
     * copy per constant.
     */
    private final byte[] enderecoOptionBytes;
    private final byte[] valorOptionBytes1;
    private final byte[] valorOptionBytes2;

    VetorOptionBytes(byte[] enderecoOptionBytes, byte[] valorOptionBytes1, byte[] valorOptionBytes2) {
        this.enderecoOptionBytes = enderecoOptionBytes;
        this.valorOptionBytes1 = valorOptionBytes1;
        this.valorOptionBytes2 = valorOptionBytes2;
    }

    public byte[] getEnderecoOptionBytes() {
        return enderecoOptionBytes;
    }

    public byte[] getValorOptionBytes1() {
        return valorOptionBytes1;
    }

    public byte[] getValorOptionBytes2() {
        return valorOptionBytes2;
    }

}
