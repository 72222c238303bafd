package br.com.brisaro.bootloader.model.comunicacao;

import static org.junit.Assert.assertTrue;

import br.com.brisaro.bootloader.ArquivoFirmware;
import br.com.brisaro.bootloader.UsuarioSimulado;
import br.com.brisaro.bootloader.enums.EnumEstado;
import br.com.brisaro.bootloader.view.ControlaBotoes;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Caminho ST_JFL_V2 da biblioteca: PEC 1300, Comunicar (7D) e Atualizar (bootloader da STM32 com option bytes) contra o dispositivo simulado.
 */
public class AtualizacaoSTV2Test {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Test
    public void comunicaEAtualizaComSucesso() throws Exception {
        File imagem = new File(pasta.getRoot(), "flash.bin");
        Map<String, String> opcoes = new HashMap<>();
        opcoes.put("protocolo", "ST");
        opcoes.put("modelo", "0079");
        opcoes.put("inicio", "0x08000000");
        opcoes.put("fim", "0x08020000");
        opcoes.put("versao", "121");
        opcoes.put("imagem", imagem.getPath());
        String porta = UsuarioSimulado.ligarDispositivo(pasta.getRoot(), opcoes);

        ArquivoFirmware firmware = new ArquivoFirmware().bloco(0x08000000, 300).bloco(0x0801FF00, 256);
        File jfl = firmware.gravar(new File(pasta.getRoot(), "PEC_1300_v1.3.0.jfl"));

        UsuarioSimulado usuario = new UsuarioSimulado();
        usuario.abrirProgramaNaPorta(porta);
        usuario.abrirArquivo(jfl);
        UsuarioSimulado.aguardar(() -> ControlaBotoes.getInstance().isJButtonComunicarHabilitado(), 10_000);
        usuario.clicar("botaoComunicar");
        UsuarioSimulado.aguardar(() -> ControlaBotoes.getInstance().isJButtonAtualizarHabilitado(), 10_000);
        UsuarioSimulado.aguardar(() -> labelVersao(usuario).contains("1.2b1"), 5_000);
        assertTrue(ControlaBotoes.getInstance().isJButtonAtualizarHabilitado());
        assertTrue(labelVersao(usuario).contains("1.2b1"));

        usuario.clicar("botaoAtualizar");
        String mensagem = usuario.aguardarMensagem(60_000);
        assertTrue(mensagem, mensagem.startsWith(EnumEstado.ESCREVEU_MEMORIA.getMensagemEstado1()));
        assertTrue(firmware.gravadoEm(imagem, 0x08000000));
    }

    @Test
    public void forcarBootloaderAtualizaSemIdentificacao() throws Exception {
        File imagem = new File(pasta.getRoot(), "flash.bin");
        Map<String, String> opcoes = new HashMap<>();
        opcoes.put("protocolo", "ST");
        opcoes.put("modelo", "0079");
        opcoes.put("inicio", "0x08000000");
        opcoes.put("fim", "0x08020000");
        opcoes.put("imagem", imagem.getPath());
        String porta = UsuarioSimulado.ligarDispositivo(pasta.getRoot(), opcoes);
        ArquivoFirmware firmware = new ArquivoFirmware().bloco(0x08000000, 600);
        File jfl = firmware.gravar(new File(pasta.getRoot(), "PEC_1300_v1.3.0.jfl"));

        UsuarioSimulado usuario = new UsuarioSimulado();
        usuario.abrirProgramaNaPorta(porta);
        usuario.abrirArquivo(jfl);
        UsuarioSimulado.aguardar(() -> ControlaBotoes.getInstance().isJButtonComunicarHabilitado(), 10_000);
        javax.swing.SwingUtilities.invokeAndWait(() -> usuario.tela.getJMenuBar().getMenu(0).getItem(0).doClick());
        assertTrue(ControlaBotoes.getInstance().isJButtonAtualizarHabilitado());
        usuario.clicar("botaoAtualizar");
        String mensagem = usuario.aguardarMensagem(60_000);
        assertTrue(mensagem, mensagem.startsWith(EnumEstado.ESCREVEU_MEMORIA.getMensagemEstado1()));
        assertTrue(firmware.gravadoEm(imagem, 0x08000000));
    }

    private static String labelVersao(UsuarioSimulado usuario) {
        try {
            java.lang.reflect.Field campo = usuario.produtoView.getClass().getDeclaredField("labelValorVersaoFirmware");
            campo.setAccessible(true);
            return ((javax.swing.JLabel) campo.get(usuario.produtoView)).getText();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
