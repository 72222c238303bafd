package br.com.brisaro.protocoloBootloader.controles;

import static org.junit.Assert.assertEquals;

import br.com.brisaro.protocoloBootloader.enums.Produto;
import br.com.brisaro.protocoloBootloader.util.BootloaderDados;

import org.junit.Test;

/**
 * Regras comuns aos controles de produto da biblioteca: a versão com letras de A a F e o mapa de
 * informações do produto.
 */
public class ControlesDoProdutoTest {

    @Test
    public void letrasDaVersaoViramNumerosEOMapaTrazOTipoDeBoot() {
        BootloaderDados.getDados().setProduto(Produto.SEC_CARE);
        IControleProduto[] controles = {new ControleGenerico(null), new ControlePic18(null), new ControleST(null), new ControleSTV2(null)};
        for (IControleProduto controle : controles) {
            String nome = controle.getClass().getSimpleName();
            assertEquals(nome, "1.10b11", controle.formataVersao(new byte[]{'1', 'A', 'B'}));
            assertEquals(nome, "1.2", controle.formataVersao(new byte[]{'1', '2', '0'}));
            controle.setTipoDoBoot((byte) 2);
            assertEquals(nome, "2", controle.getMapaInformacoesDoProduto().get("Tipo de Boot"));
        }
    }
}
