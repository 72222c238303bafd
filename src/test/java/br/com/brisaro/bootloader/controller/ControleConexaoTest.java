/*
 * Checks how ControleConexao reads the product and the firmware version from a firmware file name.
 * It runs on the real main window, because the controller is built on it. The product lookup is
 * private, so the test calls it by reflection and reads the result back from the ControlePrincipal
 * singleton.
 */
package br.com.brisaro.bootloader.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.brisaro.bootloader.UsuarioSimulado;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * O produto e a versão tirados do nome do arquivo .jfl.
 */
public class ControleConexaoTest {

    private static ControleConexao controle;

    /**
     * Runs once per class. It opens the main window and waits up to 20 seconds for its view,
     * because ControleConexao needs that view when it is constructed.
     */
    @BeforeClass
    public static void abrirTela() throws Exception {
        ControlePrincipal.getInstance().abreTelaPrincipal();
        UsuarioSimulado.aguardar(() -> ControlePrincipal.getInstance().getPrincipalView() != null, 20_000);
        controle = new ControleConexao(ControlePrincipal.getInstance().getPrincipalView());
    }

    /**
     * Calls the private selection method with a path under a fixed folder, then reads the product
     * it left in the shared singleton. A name that matches nothing leaves null there.
     */
    private static EnumEquipamentos produtoDoArquivo(String nome) throws Exception {
        Method selecionar = ControleConexao.class.getDeclaredMethod("selecionarProdutoPorArquivo", String.class);
        selecionar.setAccessible(true);
        selecionar.invoke(controle, new File("/pasta/" + nome).getPath());
        return ControlePrincipal.getInstance().getProduto();
    }

    @Test
    public void produtoEhEscolhidoPeloNomeSemDiferenciarMaiusculas() throws Exception {
        assertEquals(EnumEquipamentos.LZ_530_SF, produtoDoArquivo("lz-530-sf_V1.0.0.JFL"));
        assertEquals(EnumEquipamentos.RRC_100, produtoDoArquivo("RRC_100_v1.0.0.jfl"));
        assertNull(produtoDoArquivo("desconhecido_v1.0.0.jfl"));
        // When one file name holds two product names, the leading QC5000SYS wins over the
        // LZ-530-SF that follows it.
        assertEquals(EnumEquipamentos.QC_5000_SYS, produtoDoArquivo("QC5000SYS_v1.0.0_LZ-530-SF_v1.0.0.jfl"));
    }

    @Test
    public void versaoDoNomeDoArquivoViraMaiorMenorEBeta() {
        // A nonzero third version number becomes a beta suffix: v1.2.0 shows as 1.2, and v2.0.1
        // shows as 2.0b1.
        assertEquals("1.2", controle.formatarVersaoFirmwareNoNomeDoArquivoHex(new File("LZ-530-SF_v1.2.0.jfl")));
        assertEquals("2.0b1", controle.formatarVersaoFirmwareNoNomeDoArquivoHex(new File("LZ-530-SF_v2.0.1.jfl")));
    }
}
