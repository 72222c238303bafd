/*
 * Runs serial updates the way a user does, against a simulated device. The device is started with
 * a protocol, model, address range, reported version and fault options, and its flash is a file in
 * a temporary folder. Most tests go through comunicarEAtualizar: open the file, wait for Comunicar
 * and click it, wait for the device's version and the Atualizar button, then click Atualizar. It
 * then requires the success message and the written bytes at the start of the range. The last two
 * tests skip Comunicar: one calls atualizar directly, the other uses the forced-bootloader menu
 * item. Button state is read from the ControlaBotoes singleton.
 */
package br.com.brisaro.bootloader.model.comunicacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.brisaro.bootloader.ArquivoFirmware;
import br.com.brisaro.bootloader.UsuarioSimulado;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.enums.EnumEstado;
import br.com.brisaro.bootloader.enums.EnumTipoChip;
import br.com.brisaro.bootloader.view.ControlaBotoes;

import java.io.File;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Atualização pela serial como o usuário a faz, com o dispositivo simulado: o protocolo 7B do
 * programa e os caminhos 7D, Pic18, ST_JFL e ST_JFL_V2 da biblioteca.
 */
public class AtualizacaoPelaSerialTest {

    private static final String SUCESSO = EnumEstado.ESCREVEU_MEMORIA.getMensagemEstado1() + "|" + EnumEstado.ESCREVEU_MEMORIA.getMensagemEstado2();

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    /**
     * The device writes into this file and the assertions read it, so both must use the same path.
     */
    private File imagem() {
        return new File(pasta.getRoot(), "flash.img");
    }

    private UsuarioSimulado usuario(Map<String, String> opcoes) throws Exception {
        // Adds the image path to the caller's map, so each call needs a fresh map from opcoes.
        opcoes.put("imagem", imagem().getPath());
        UsuarioSimulado usuario = new UsuarioSimulado();
        usuario.abrirProgramaNaPorta(UsuarioSimulado.ligarDispositivo(pasta.getRoot(), opcoes));
        return usuario;
    }

    /** Comunicar e Atualizar; confere a versão mostrada depois do Comunicar, o sucesso e a imagem. */
    private void comunicarEAtualizar(Map<String, String> opcoes, ArquivoFirmware firmware, String nome, long inicio) throws Exception {
        UsuarioSimulado usuario = usuario(opcoes);
        usuario.abrirArquivo(firmware.gravar(new File(pasta.getRoot(), nome)));
        UsuarioSimulado.aguardar(() -> ControlaBotoes.getInstance().isJButtonComunicarHabilitado(), 10_000);
        usuario.clicar("botaoComunicar");
        // The versao option 121 must appear as 1.2b1. The file names would give 1.2 or 1.3, so
        // this text can only come from the device's reply.
        UsuarioSimulado.aguardar(() -> usuario.versaoFirmware().contains("1.2b1") && ControlaBotoes.getInstance().isJButtonAtualizarHabilitado(), 10_000);
        assertTrue(usuario.versaoFirmware(), usuario.versaoFirmware().contains("1.2b1"));
        assertTrue(ControlaBotoes.getInstance().isJButtonAtualizarHabilitado());
        usuario.clicar("botaoAtualizar");
        assertEquals(SUCESSO, usuario.aguardarMensagem(60_000));
        // gravadoEm compares the firmware's blocks with the image file, counting addresses from
        // the given start.
        assertTrue(firmware.gravadoEm(imagem(), inicio));
    }

    @Test
    public void lz530PeloProtocolo7BDoPrograma() throws Exception {
        // Each firmware has one block at the start of the range and a 256-byte block ending at its
        // top: 0xF00 + 0x100 = 0x1000, the fim value.
        comunicarEAtualizar(UsuarioSimulado.opcoes("protocolo", "7B", "modelo", "0057", "inicio", "0x600", "fim", "0x1000", "versao", "121"),
                new ArquivoFirmware().bloco(0x600, 300).bloco(0xF00, 256), "LZ-530-SF_v1.2.0.jfl", 0x600);
    }

    @Test
    public void rrc100PelaBibliotecaGenerico7D() throws Exception {
        comunicarEAtualizar(UsuarioSimulado.opcoes("protocolo", "7D", "modelo", "0062", "inicio", "0x0", "fim", "0x1000", "versao", "121",
                "c1-sem-reservado", ""),
                new ArquivoFirmware().bloco(0x0, 300).bloco(0xF00, 256), "RRC_100_v1.3.0.jfl", 0);
    }

    @Test
    public void irpet520DuoPelaBibliotecaPic18Criptografada() throws Exception {
        // Here fim is inclusive: 0x7C00 + 0xC0 = 0x7CC0, so the block's last byte is 0x7CBF.
        comunicarEAtualizar(UsuarioSimulado.opcoes("protocolo", "PIC18", "modelo", "00B0", "inicio", "0x0", "fim", "0x7CBF", "versao", "121"),
                new ArquivoFirmware().bloco(0x0, 300).bloco(0x7C00, 0xC0), "IRPET_520_DUO_v1.3.0.jfl", 0);
    }

    @Test
    public void pec1300PelaBibliotecaSTV2ComOptionBytes() throws Exception {
        // The top block again ends at the given end: 0x0801FF00 + 256 = 0x08020000.
        comunicarEAtualizar(UsuarioSimulado.opcoes("protocolo", "ST", "modelo", "0079", "inicio", "0x08000000", "fim", "0x08020000", "versao", "121",
                "c1-sem-reservado", ""),
                new ArquivoFirmware().bloco(0x08000000, 300).bloco(0x0801FF00, 256), "PEC_1300_v1.3.0.jfl", 0x08000000);
    }

    @Test
    public void qc5000SysAtualizaSemComunicarETerminaSemErroDepois() throws Exception {
        UsuarioSimulado usuario = usuario(UsuarioSimulado.opcoes("protocolo", "ST", "modelo", "0063", "inicio", "0x08000000", "fim", "0x08007FFF"));
        ArquivoFirmware firmware = new ArquivoFirmware().bloco(0x08000000, 300).bloco(0x08000E00, 256);
        // Passing false goes straight to the update, without Comunicar.
        assertEquals(SUCESSO, usuario.atualizar(firmware.gravar(new File(pasta.getRoot(), "QC5000SYS_v1.2.0.jfl")), false));
        assertTrue(firmware.gravadoEm(imagem(), 0x08000000));
        // A null after 17 seconds means no further message, such as a late error, appeared once
        // the update was done.
        assertEquals(null, usuario.aguardarMensagem(17_000));
    }

    @Test
    public void forcarBootloaderAtualizaPec1300SemIdentificacao() throws Exception {
        UsuarioSimulado usuario = usuario(UsuarioSimulado.opcoes("protocolo", "ST", "modelo", "0079", "inicio", "0x08000000", "fim", "0x08020000"));
        ArquivoFirmware firmware = new ArquivoFirmware().bloco(0x08000000, 600);
        usuario.abrirArquivo(firmware.gravar(new File(pasta.getRoot(), "PEC_1300_v1.3.0.jfl")));
        UsuarioSimulado.aguardar(() -> ControlaBotoes.getInstance().isJButtonComunicarHabilitado(), 10_000);
        // The first item of the first menu forces bootloader mode, which enables Atualizar without
        // identifying the device.
        SwingUtilities.invokeAndWait(() -> usuario.tela.getJMenuBar().getMenu(0).getItem(0).doClick());
        assertTrue(ControlaBotoes.getInstance().isJButtonAtualizarHabilitado());
        usuario.clicar("botaoAtualizar");
        assertEquals(SUCESSO, usuario.aguardarMensagem(60_000));
        assertTrue(firmware.gravadoEm(imagem(), 0x08000000));
        // Forcing must not leave PEC_1300 with a different chip type once the update ends.
        assertEquals(EnumTipoChip.ST_JFL_V2, EnumEquipamentos.PEC_1300.getTipoChip());

        // Recusada a confirmação de um novo forçar, o produto também volta a ser ST_JFL_V2.
        SwingUtilities.invokeAndWait(() -> usuario.tela.getJMenuBar().getMenu(0).getItem(0).doClick());
        usuario.recusarConfirmacao = true;
        int respondidas = usuario.confirmacoesRespondidas;
        usuario.clicar("botaoAtualizar");
        // Waits until the simulated user has answered the confirmation dialog with a refusal.
        UsuarioSimulado.aguardar(() -> usuario.confirmacoesRespondidas > respondidas, 10_000);
        // An empty invokeAndWait returns only after every event queued before it on the Swing
        // thread has run. Any work triggered by the refusal is therefore finished before the
        // check.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(EnumTipoChip.ST_JFL_V2, EnumEquipamentos.PEC_1300.getTipoChip());
    }
}
