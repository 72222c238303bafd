package br.com.brisaro.bootloader.model.comunicacao;

import static org.junit.Assert.assertEquals;

import br.com.brisaro.bootloader.ArquivoFirmware;
import br.com.brisaro.bootloader.UsuarioSimulado;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.view.ControlaBotoes;
import br.com.brisaro.protocoloBootloader.enums.Erro;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Erros dos caminhos da biblioteca: NACK do bootloader da STM32 e página do Pic18 recusada.
 */
public class ErrosAtualizacaoBibliotecaTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private String atualizar(Map<String, String> opcoes, ArquivoFirmware firmware, String nome, boolean comunicar) throws Exception {
        opcoes.put("imagem", new File(pasta.getRoot(), "flash.bin").getPath());
        String porta = UsuarioSimulado.ligarDispositivo(pasta.getRoot(), opcoes);
        UsuarioSimulado usuario = new UsuarioSimulado();
        usuario.abrirProgramaNaPorta(porta);
        usuario.abrirArquivo(firmware.gravar(new File(pasta.getRoot(), nome)));
        if (comunicar) {
            UsuarioSimulado.aguardar(() -> ControlaBotoes.getInstance().isJButtonComunicarHabilitado(), 10_000);
            usuario.clicar("botaoComunicar");
        }
        UsuarioSimulado.aguardar(() -> ControlaBotoes.getInstance().isJButtonAtualizarHabilitado(), 10_000);
        usuario.clicar("botaoAtualizar");
        return usuario.aguardarMensagem(60_000);
    }

    private static String mensagem(Erro erro) {
        return "Erro|" + erro.getMensagem(Util.getUtil().getSigla_idioma().substring(1));
    }

    @Test
    public void nackDaStm32NaGravacaoMostraOErroDoComando() throws Exception {
        Map<String, String> opcoes = new HashMap<>();
        opcoes.put("protocolo", "ST");
        opcoes.put("modelo", "0063");
        opcoes.put("inicio", "0x08000000");
        opcoes.put("fim", "0x08007FFF");
        opcoes.put("nack-uma-vez", "");
        String mensagem = atualizar(opcoes, new ArquivoFirmware().bloco(0x08000000, 300), "QC5000SYS_v1.2.0.jfl", false);
        assertEquals(mensagem(Erro.ERRO_COMANDO_WRITE_MEMORY), mensagem);
    }

    @Test
    public void paginaDoPic18RecusadaTresVezesMostraOErroDePagina() throws Exception {
        Map<String, String> opcoes = new HashMap<>();
        opcoes.put("protocolo", "PIC18");
        opcoes.put("modelo", "00B0");
        opcoes.put("inicio", "0x0");
        opcoes.put("fim", "0x7CBF");
        opcoes.put("recusar-paginas", "");
        String mensagem = atualizar(opcoes, new ArquivoFirmware().bloco(0x0, 300), "IRPET_520_DUO_v1.3.0.jfl", true);
        assertEquals(mensagem(Erro.ERRO_ENVIAR_PAGINA), mensagem);
    }
}
