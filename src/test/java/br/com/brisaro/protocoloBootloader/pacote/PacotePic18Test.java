/*
 * Round-trips Pic18 frames. empacotar adds the 55 55 start, the DLE bytes, the CRC and the 04 end,
 * and criptografarComando encrypts each byte. receber undoes this by decrypting, removing the DLEs
 * and unpacking, and gives null on a bad CRC.
 */
package br.com.brisaro.protocoloBootloader.pacote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Quadro do Pic18: CRC, DLE e criptografia de cada byte, nos dois sentidos.
 */
public class PacotePic18Test {

    private final PacotePic18 pacote = new PacotePic18();

    private byte[] receber(byte[] fio) {
        byte[] mensagem = pacote.descriptografarComando(fio.clone());
        return pacote.desempacotar(pacote.retirarOuInserirDLE(true, mensagem));
    }

    @Test
    public void comandoDeIdentificacaoViraOQuadroCriptografadoEVolta() {
        // COMANDO_CRIPTOGRAFADO is a static flag shared by every instance, so each test sets it
        // itself.
        PacotePic18.COMANDO_CRIPTOGRAFADO = true;
        byte[] dados = {0x01, 0x08, 0x00, 0x00, 0x00, 0x20, 0x00};
        byte[] fio = pacote.criptografarComando(pacote.empacotar(dados.clone()));
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xAA, 0x08, 0x40, 0x00, 0x00, 0x00, 0x01, 0x00, (byte) 0xBE, 0x20}, fio);
        assertArrayEquals(dados, receber(fio));
    }

    @Test
    public void bytesDeControleGanhamDleECrcErradoEhRecusado() {
        PacotePic18.COMANDO_CRIPTOGRAFADO = true;
        byte[] dados = {0x05, 0x55, 0x04, 0x10};
        byte[] quadro = pacote.empacotar(dados.clone());
        assertArrayEquals(new byte[]{0x55, 0x55, 0x05, 0x05, 0x05, 0x55, 0x05, 0x04, 0x10, (byte) 0x92, 0x04}, quadro);
        assertArrayEquals(dados, receber(pacote.criptografarComando(quadro.clone())));
        // Index 8 is the data byte 0x10 (after 55 55 and three DLE-prefixed bytes); the CRC 0x92
        // came from the sum 0x6E of 05 55 04 10, so changing that byte leaves it stale.
        quadro[8] = 0x11;
        assertNull(receber(pacote.criptografarComando(quadro)));
    }
}
