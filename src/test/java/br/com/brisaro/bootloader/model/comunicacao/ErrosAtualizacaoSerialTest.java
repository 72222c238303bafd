/*
 * Drives failing serial updates against the simulated 7B device and checks what the user sees: the
 * message pair, the Atualizar and Abrir buttons, and the image file. comunicar prepares the device
 * and a firmware file, opens both and clicks Comunicar without waiting for a reply, so each test
 * chooses what to wait for. Expected texts come from the language bundles picked by the program's
 * language suffix.
 */
package br.com.brisaro.bootloader.model.comunicacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.com.brisaro.bootloader.ArquivoFirmware;
import br.com.brisaro.bootloader.UsuarioSimulado;
import br.com.brisaro.bootloader.enums.EnumEstado;
import br.com.brisaro.bootloader.view.BarraDeProgresso;
import br.com.brisaro.bootloader.view.ControlaBotoes;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Erros do caminho serial vistos pelo usuário: arquivo de outro produto, hex com linha quebrada,
 * equipamento mudo e cancelamento pela barra de progresso.
 */
public class ErrosAtualizacaoSerialTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    /**
     * Loaded with the same language suffix the program uses, so the expected texts match the
     * running language.
     */
    private final ResourceBundle gerenciador = ResourceBundle.getBundle("internacionalizacao/GerenciadorDeComandos"
            + br.com.brisaro.bootloader.Util.Util.getUtil().getSigla_idioma());

    private UsuarioSimulado comunicar(Map<String, String> opcoes, String nomeArquivo) throws Exception {
        // The device's flash image. The firmware block ends at 0x600 + 2000 = 0xDD0, inside the
        // 0x600 to 0x1000 range that lz530 gives.
        opcoes.put("imagem", new File(pasta.getRoot(), "flash.bin").getPath());
        String porta = UsuarioSimulado.ligarDispositivo(pasta.getRoot(), opcoes);
        File jfl = new ArquivoFirmware().bloco(0x600, 2000).gravar(new File(pasta.getRoot(), nomeArquivo));
        UsuarioSimulado usuario = new UsuarioSimulado();
        usuario.abrirProgramaNaPorta(porta);
        usuario.abrirArquivo(jfl);
        UsuarioSimulado.aguardar(() -> ControlaBotoes.getInstance().isJButtonComunicarHabilitado(), 10_000);
        usuario.clicar("botaoComunicar");
        return usuario;
    }

    /**
     * Returns a new mutable map on each call, because callers add keys to it.
     */
    private static Map<String, String> lz530() {
        return UsuarioSimulado.opcoes("protocolo", "7B", "modelo", "0057", "inicio", "0x600", "fim", "0x1000");
    }

    @Test
    public void arquivoDeOutroProdutoDaErroDeIdentificacao() throws Exception {
        UsuarioSimulado usuario = comunicar(lz530(), "QC100_v1.0.0.jfl");
        String mensagem = usuario.aguardarMensagem(15_000);
        assertEquals(gerenciador.getString("GerenciadorDeComandos.erro.identificacao") + "|"
                + gerenciador.getString("GerenciadorDeComandos.arquivo.produto.diferentes"), mensagem);
        // After the identification error, Atualizar stays disabled.
        assertFalse(ControlaBotoes.getInstance().isJButtonAtualizarHabilitado());
    }

    @Test
    public void hexComLinhaQuebradaNaoEhGravado() throws Exception {
        Map<String, String> opcoes = lz530();
        opcoes.put("imagem", new File(pasta.getRoot(), "flash.bin").getPath());
        // Splits on any kind of line break, and the hex text is later rejoined with plain
        // newlines.
        String[] linhas = new ArquivoFirmware().bloco(0x600, 2000).hex().split("\\R");
        // Replaces the last two hex digits of the third line with a value that is sure to differ:
        // 01 if they were 00, otherwise 00.
        linhas[2] = linhas[2].substring(0, linhas[2].length() - 2) + (linhas[2].endsWith("00") ? "01" : "00");
        Map<String, byte[]> quebrado = new LinkedHashMap<>();
        // The broken hex is packed on its own as firmware.hex inside the .jfl.
        quebrado.put("firmware.hex", String.join("\n", linhas).getBytes(StandardCharsets.US_ASCII));
        UsuarioSimulado usuario = new UsuarioSimulado();
        usuario.abrirProgramaNaPorta(UsuarioSimulado.ligarDispositivo(pasta.getRoot(), opcoes));
        // Runs the update with Comunicar first. The broken line must be caught while the file is
        // read.
        String mensagem = usuario.atualizar(new ArquivoFirmware().gravar(new File(pasta.getRoot(), "LZ-530-SF_v1.0.0.jfl"), quebrado), true);
        ResourceBundle produtoView = ResourceBundle.getBundle("internacionalizacao/ProdutoView"
                + br.com.brisaro.bootloader.Util.Util.getUtil().getSigla_idioma());
        // The expected pair is the file-read error followed by the address-not-allowed text.
        assertEquals(produtoView.getString("ProdutoView.erro.ler.arquivo") + "|" + produtoView.getString("ProdutoView.endereco.nao.permitido"), mensagem);
    }

    @Test
    public void equipamentoMudoDaErroSerialDepoisDasTentativas() throws Exception {
        Map<String, String> opcoes = lz530();
        // With mudo the device never answers, so ERRO_SERIAL must appear within 30 seconds.
        opcoes.put("mudo", "");
        UsuarioSimulado usuario = comunicar(opcoes, "LZ-530-SF_v1.0.0.jfl");
        String mensagem = usuario.aguardarMensagem(30_000);
        assertEquals(EnumEstado.ERRO_SERIAL.getMensagemEstado1() + "|" + EnumEstado.ERRO_SERIAL.getMensagemEstado2(), mensagem);
    }

    @Test
    public void cancelarNaBarraDeProgressoParaATransferencia() throws Exception {
        Map<String, String> opcoes = lz530();
        // A delay of 150 slows the device, so the transfer is still running when the bar is
        // closed.
        opcoes.put("atraso", "150");
        UsuarioSimulado usuario = comunicar(opcoes, "LZ-530-SF_v1.0.0.jfl");
        UsuarioSimulado.aguardar(() -> ControlaBotoes.getInstance().isJButtonAtualizarHabilitado(), 10_000);
        usuario.clicar("botaoAtualizar");
        File imagem = new File(pasta.getRoot(), "flash.bin");
        // Snapshot of the image taken right after the click, before the progress bar is waited
        // for.
        byte[] vazia = Files.readAllBytes(imagem.toPath());
        UsuarioSimulado.aguardar(() -> barra() != null, 10_000);
        // Lets part of the image be written before cancelling.
        Thread.sleep(600);
        BarraDeProgresso barra = barra();
        assertNotNull(barra);
        // Clicks the bar's close button on the Swing thread, as a user would.
        SwingUtilities.invokeAndWait(barra.jButtonFechar::doClick);
        Thread.sleep(1000);
        byte[] depoisDoCancelamento = Files.readAllBytes(imagem.toPath());
        Thread.sleep(1500);
        // Two snapshots taken 1.5 seconds apart must match, which shows writing stopped. The next
        // check shows some data had already been written before the cancel.
        assertTrue(java.util.Arrays.equals(depoisDoCancelamento, Files.readAllBytes(imagem.toPath())));
        assertFalse(java.util.Arrays.equals(vazia, depoisDoCancelamento));
        // Abrir is enabled again once the transfer is cancelled.
        assertTrue(ControlaBotoes.getInstance().isJButtonAbrirHabilitado());
    }

    /**
     * Returns the first progress-bar window that is showing, or null when there is none.
     */
    private static BarraDeProgresso barra() {
        for (Window janela : Window.getWindows()) {
            if (janela instanceof BarraDeProgresso && janela.isShowing()) {
                return (BarraDeProgresso) janela;
            }
        }
        return null;
    }
}
