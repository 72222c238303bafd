/*
 * Contract for handlers that take each reply from the bootloader and advance the update.
 */
package br.com.brisaro.protocoloBootloader.gerenciadorDeComandos;

import br.com.brisaro.protocoloBootloader.exception.ProtocoloBootloaderException;

public interface IGerenciadorDeComandos {
    void processarMensagem(byte[] dados) throws ProtocoloBootloaderException;
}
