package br.com.brisaro.protocoloBootloader.comandos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Subcomandos do bootloader da STM32: endereço, dados da página e páginas a apagar, cada um com o
 * XOR dos seus bytes no fim.
 */
public class ComandosSTTest {

    private final ComandosST comandos = new ComandosST();

    @Test
    public void enderecoEPaginaLevamOXorNoFim() {
        assertArrayEquals(new byte[]{0x08, 0x00, 0x01, 0x00, 0x09}, comandos.montarSubComandoWriteMemory_1(new byte[]{0x08, 0x00, 0x01, 0x00}));
        byte[] pagina = comandos.montarSubComandoWriteMemory_2(4, Arrays.asList((byte) 0x10, (byte) 0x20, (byte) 0x30, (byte) 0x40));
        assertArrayEquals(new byte[]{0x03, 0x10, 0x20, 0x30, 0x40, 0x43}, pagina);
    }

    @Test
    public void apagarListaAsPaginasComOXor() {
        byte[] apagar = comandos.montarSubComandoExtendErase(new byte[]{0x00, 0x0E});
        assertEquals(33, apagar.length);
        assertArrayEquals(new byte[]{0x00, 0x0E, 0x00, 0x00, 0x00, 0x01}, Arrays.copyOf(apagar, 6));
        assertEquals(0x01, apagar[32]);
    }
}
