/*
 * Checks that the DLE escape is added to and stripped from the image bytes held in the
 * ControlePrincipal singleton, which is where retirarOuInserirDLE reads its input.
 */
package br.com.brisaro.bootloader.interpretadorArquivoHex;

import static org.junit.Assert.assertEquals;

import br.com.brisaro.bootloader.controller.ControlePrincipal;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * DLE (05) antes dos bytes 05, 85 e 04 da imagem: inserido e retirado byte a byte.
 */
public class InterpretadorArquivoHexTest {

    /**
     * Turns int literals into a byte list, so negative values such as -124 stand for bytes above
     * 127.
     */
    private static List<Byte> bytes(int... valores) {
        List<Byte> lista = new ArrayList<>();
        for (int valor : valores) {
            lista.add((byte) valor);
        }
        return lista;
    }

    @Test
    public void dleEhInseridoERetiradoSoAntesDe05_85E04() {
        InterpretadorArquivoHex interpretador = new InterpretadorArquivoHex();
        ControlePrincipal.getInstance().setDadosArquivoHex(new ArrayList<>(bytes(15, 5, 85, -124, 4, 45)));
        // Inserting (false) turns 5 into 5,5, 85 into 5,85 and 4 into 5,4, while -124 passes
        // through unchanged.
        assertEquals(bytes(15, 5, 5, 5, 85, -124, 5, 4, 45), interpretador.retirarOuInserirDLE(false));
        ControlePrincipal.getInstance().setDadosArquivoHex(new ArrayList<>(bytes(15, 5, 5, 5, 85, -124, 5, 4, 45, 5, 7)));
        // Removing (true) collapses each escaped pair back to one byte. The trailing 5,7 stays as
        // it is, because 7 is not an escaped byte.
        assertEquals(bytes(15, 5, 85, -124, 4, 45, 5, 7), interpretador.retirarOuInserirDLE(true));
    }
}
