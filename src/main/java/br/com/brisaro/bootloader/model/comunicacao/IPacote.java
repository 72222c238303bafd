/*
 * Contract for framing outgoing data and splitting received frames into payloads.
 */
package br.com.brisaro.bootloader.model.comunicacao;

import java.util.List;

public interface IPacote {
    byte[] empacotar(byte[] dados);
    byte incrementarByte();
    List<byte[]> desempacotar(byte[] dados);
}
