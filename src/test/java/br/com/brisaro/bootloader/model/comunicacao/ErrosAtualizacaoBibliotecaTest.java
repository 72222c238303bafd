/*
 * Checks the error text shown when the simulated device makes a bootloader-library update fail.
 * Each test starts a device with one fault option and runs the whole update through the simulated
 * user. It compares the result with "Erro|" plus the library's own message for the expected Erro,
 * in the program's language.
 */
package br.com.brisaro.bootloader.model.comunicacao;

import static org.junit.Assert.assertEquals;

import br.com.brisaro.bootloader.ArquivoFirmware;
import br.com.brisaro.bootloader.UsuarioSimulado;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.protocoloBootloader.enums.Erro;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Erros dos caminhos da biblioteca: NACK do bootloader da STM32 na gravação e ao tirar a proteção,
 * e página do Pic18 recusada.
 */
public class ErrosAtualizacaoBibliotecaTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    /**
     * Adds the image path to the option map, starts the device, opens the program on its port and
     * runs the update. The comunicar flag chooses whether Comunicar is clicked first.
     */
    private String atualizar(Map<String, String> opcoes, ArquivoFirmware firmware, String nome, boolean comunicar) throws Exception {
        opcoes.put("imagem", new File(pasta.getRoot(), "flash.img").getPath());
        UsuarioSimulado usuario = new UsuarioSimulado();
        usuario.abrirProgramaNaPorta(UsuarioSimulado.ligarDispositivo(pasta.getRoot(), opcoes));
        return usuario.atualizar(firmware.gravar(new File(pasta.getRoot(), nome)), comunicar);
    }

    private static String mensagem(Erro erro) {
        // Drops the first character of the language suffix used in bundle names, giving the code
        // that Erro.getMensagem takes.
        return "Erro|" + erro.getMensagem(Util.getUtil().getSigla_idioma().substring(1));
    }

    @Test
    public void nackDaStm32NaGravacaoMostraOErroDoComando() throws Exception {
        String mensagem = atualizar(UsuarioSimulado.opcoes("protocolo", "ST", "modelo", "0063", "inicio", "0x08000000",
                "fim", "0x08007FFF", "nack-uma-vez", ""), new ArquivoFirmware().bloco(0x08000000, 300), "QC5000SYS_v1.2.0.jfl", false);
        // A single NACK during the write is enough to end the update with the write-command error.
        assertEquals(mensagem(Erro.ERRO_COMANDO_WRITE_MEMORY), mensagem);
    }

    @Test
    public void stm32QueRecusaTirarAProtecaoMostraErro() throws Exception {
        String mensagem = atualizar(UsuarioSimulado.opcoes("protocolo", "ST", "modelo", "0063", "inicio", "0x08000000",
                "fim", "0x08007FFF", "recusar-unprotect", ""), new ArquivoFirmware().bloco(0x08000000, 300), "QC5000SYS_v1.2.0.jfl", false);
        // A refused unprotect is reported as the device answering incorrectly, not as an error of
        // its own.
        assertEquals(mensagem(Erro.EQUIPAMENTO_RESPONDENDO_INCORRETAMENTE), mensagem);
    }

    @Test
    public void paginaDoPic18RecusadaTresVezesMostraOErroDePagina() throws Exception {
        // Unlike the two ST cases, the Pic18 path runs with Comunicar first.
        String mensagem = atualizar(UsuarioSimulado.opcoes("protocolo", "PIC18", "modelo", "00B0", "inicio", "0x0",
                "fim", "0x7CBF", "recusar-paginas", ""), new ArquivoFirmware().bloco(0x0, 300), "IRPET_520_DUO_v1.3.0.jfl", true);
        assertEquals(mensagem(Erro.ERRO_ENVIAR_PAGINA), mensagem);
    }
}
