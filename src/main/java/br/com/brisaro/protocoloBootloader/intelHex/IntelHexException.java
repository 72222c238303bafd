/*
 * Checked exception whose message describes malformed or incomplete Intel HEX input.
 */
package br.com.brisaro.protocoloBootloader.intelHex;

public class IntelHexException extends Exception {

    /**
     *
     * @param message exceção
     */
    public IntelHexException(String message) {
        super(message);
    }
}
