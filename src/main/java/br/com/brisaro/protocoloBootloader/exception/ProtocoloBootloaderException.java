/*
 * Checked exception that carries only a message string for bootloader-protocol failures.
 */
package br.com.brisaro.protocoloBootloader.exception;

public class ProtocoloBootloaderException extends Exception {

    public ProtocoloBootloaderException(String mensagem) {
        super(mensagem);
    }

}
