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
 * Caminho Pic18 da biblioteca: IRPET-520 Duo, com criptografia, Comunicar e Atualizar contra o dispositivo simulado.
 */
public class AtualizacaoPic18Test {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Test
    public void comunicaEAtualizaComSucesso() throws Exception {
        File imagem = new File(pasta.getRoot(), "flash.bin");
        Map<String, String> opcoes = new HashMap<>();
        opcoes.put("protocolo", "PIC18");
        opcoes.put("modelo", "00B0");
        opcoes.put("inicio", "0x0");
        opcoes.put("fim", "0x7CBF");
        opcoes.put("versao", "121");
        opcoes.put("imagem", imagem.getPath());
        String porta = UsuarioSimulado.ligarDispositivo(pasta.getRoot(), opcoes);

        ArquivoFirmware firmware = new ArquivoFirmware().bloco(0x0, 300).bloco(0x7C00, 0xC0);
        File jfl = firmware.gravar(new File(pasta.getRoot(), "IRPET_520_DUO_v1.3.0.jfl"));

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
        assertTrue(firmware.gravadoEm(imagem, 0));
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
