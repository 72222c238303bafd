/*
 * UI-level tests for .jflv2 files that should be rejected, and for the production version of the
 * program. The first test opens a 7z whose produto.json lacks the id and then a file that is not a
 * 7z. It expects the same two-line message for both, and expects the previously set product to be
 * cleared. The second test writes a properties file with VERSAO_DA_PRODUCAO=true, connects to a
 * simulated device, presses Comunicar and looks for the version in the product data window.
 */
package br.com.brisaro.bootloader.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.brisaro.bootloader.ArquivoFirmware;
import br.com.brisaro.bootloader.UsuarioSimulado;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.view.ControlaBotoes;
import br.com.brisaro.bootloader.view.DadosProdutoView;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * .jflv2 sem campo obrigatório ou que não é um 7z: a mensagem do programa; e, na versão da
 * produção, os dados do produto depois do Comunicar.
 */
public class ArquivoJflv2InvalidoTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Test
    public void dadosJsonSemIdOuArquivoQueNaoE7zMostramProdutoInexistente() throws Exception {
        // The bundle name ends with the language code from Util. The expected text joins both
        // messages with "|", matching how UsuarioSimulado records a dialog.
        ResourceBundle bundle = ResourceBundle.getBundle("internacionalizacao/ControleConexao" + Util.getUtil().getSigla_idioma());
        String esperado = bundle.getString("ControleConexao.produto.inexistente") + "|" + bundle.getString("ControleConexao.arquivo.errado");
        Map<String, byte[]> semId = new LinkedHashMap<>();
        // The removed text must match dadosJson exactly, trailing comma included, or the id would
        // stay in the JSON.
        semId.put("produto.json", ArquivoJflv2Test.dadosJson("C8", "Atmel", "115200", "NONE", "0x08000FFF")
                .replace("\"id\":[\"00\",\"C8\"],", "").getBytes(StandardCharsets.UTF_8));
        File jflv2 = new ArquivoFirmware().bloco(0x08000000, 16).gravar(new File(pasta.getRoot(), "sem_id.jflv2"), semId);
        File errado = pasta.newFile("errado.jflv2");
        Files.write(errado.toPath(), "não é 7z".getBytes(StandardCharsets.UTF_8));

        UsuarioSimulado usuario = new UsuarioSimulado();
        // Nothing creates this path, so no device answers; this test only opens files.
        usuario.abrirProgramaNaPorta(new File(pasta.getRoot(), "sem_porta").getPath());
        // Um produto escolhido por um arquivo aberto antes não fica para o .jflv2 inválido.
        ControlePrincipal.getInstance().setProduto(EnumEquipamentos.RRC_100);
        usuario.abrirArquivo(jflv2);
        // Each invalid file must produce its message within 10 s.
        assertEquals(esperado, usuario.aguardarMensagem(10_000));
        usuario.abrirArquivo(errado);
        assertEquals(esperado, usuario.aguardarMensagem(10_000));
        // After the invalid files, no product is left selected, even though RRC_100 was set
        // before.
        assertNull(ControlePrincipal.getInstance().getProduto());
    }

    @Test
    public void versaoDaProducaoMostraOsDadosDoProdutoAoComunicar() throws Exception {
        // Overwrites propriedades.properties in the working directory; the finally block deletes
        // it.
        Files.write(new File("propriedades.properties").toPath(),
                "ULTIMO_LOCAL=\nPORTA_COM=\nEXIBE_INFO_CONSOLE=false\nVERSAO_DA_PRODUCAO=true\n".getBytes(StandardCharsets.UTF_8));
        try {
            Map<String, String> opcoes = new HashMap<>();
            opcoes.put("protocolo", "7D");
            // Model 0062 with protocol 7D; the device reports version 131, and the window is
            // expected to show "1.3b1".
            opcoes.put("modelo", "0062");
            opcoes.put("versao", "131");
            opcoes.put("imagem", new File(pasta.getRoot(), "flash.img").getPath());
            String porta = UsuarioSimulado.ligarDispositivo(pasta.getRoot(), opcoes);
            UsuarioSimulado usuario = new UsuarioSimulado();
            usuario.abrirProgramaNaPorta(porta);
            // The file name carries a product name and version, and its single block is 64 bytes
            // at address 0.
            usuario.abrirArquivo(new ArquivoFirmware().bloco(0x0, 64).gravar(new File(pasta.getRoot(), "RRC_100_v1.3.0.jfl")));
            UsuarioSimulado.aguardar(() -> ControlaBotoes.getInstance().isJButtonComunicarHabilitado(), 10_000);
            usuario.clicar("botaoComunicar");
            // Waits up to 10 s for a showing DadosProdutoView. If it never appears, the
            // assertNotNull below fails.
            UsuarioSimulado.aguardar(() -> dadosDoProduto() != null, 10_000);
            DadosProdutoView dados = dadosDoProduto();
            assertNotNull(dados);
            assertTrue(textos(dados).contains("1.3b1"));
        } finally {
            new File("propriedades.properties").delete();
        }
    }

    /**
     * Returns the first showing DadosProdutoView, or null if there is none.
     */
    private static DadosProdutoView dadosDoProduto() {
        for (Window janela : Window.getWindows()) {
            if (janela instanceof DadosProdutoView && janela.isShowing()) {
                return (DadosProdutoView) janela;
            }
        }
        return null;
    }

    /**
     * Each label's text is followed by '|'. Children of a JLabel are not searched because of the
     * else-if, and the result is checked with contains.
     */
    private static String textos(java.awt.Container c) {
        StringBuilder sb = new StringBuilder();
        for (java.awt.Component filho : c.getComponents()) {
            if (filho instanceof JLabel) {
                sb.append(((JLabel) filho).getText()).append('|');
            } else if (filho instanceof java.awt.Container) {
                sb.append(textos((java.awt.Container) filho));
            }
        }
        return sb.toString();
    }
}
