package br.com.brisaro.bootloader.model.comunicacao;

import static org.junit.Assert.assertEquals;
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
 * Caminho ST_JFL da biblioteca (bootloader da STM32): QC 5000 SYS, Atualizar conecta e grava.
 */
public class AtualizacaoSTJFLTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Test
    public void atualizaSemComunicarETerminaSemErroDepois() throws Exception {
        File imagem = new File(pasta.getRoot(), "flash.bin");
        Map<String, String> opcoes = new HashMap<>();
        opcoes.put("protocolo", "ST");
        opcoes.put("modelo", "0063");
        opcoes.put("inicio", "0x08000000");
        opcoes.put("fim", "0x08007FFF");
        opcoes.put("imagem", imagem.getPath());
        String porta = UsuarioSimulado.ligarDispositivo(pasta.getRoot(), opcoes);

        ArquivoFirmware firmware = new ArquivoFirmware().bloco(0x08000000, 300).bloco(0x08000E00, 256);
        File jfl = firmware.gravar(new File(pasta.getRoot(), "QC5000SYS_v1.2.0.jfl"));

        UsuarioSimulado usuario = new UsuarioSimulado();
        usuario.abrirProgramaNaPorta(porta);
        usuario.abrirArquivo(jfl);
        UsuarioSimulado.aguardar(() -> ControlaBotoes.getInstance().isJButtonAtualizarHabilitado(), 10_000);
        usuario.clicar("botaoAtualizar");
        String mensagem = usuario.aguardarMensagem(60_000);
        assertTrue(mensagem, mensagem.startsWith(EnumEstado.ESCREVEU_MEMORIA.getMensagemEstado1()));
        assertTrue(firmware.gravadoEm(imagem, 0x08000000));
        assertEquals(null, usuario.aguardarMensagem(17_000));
    }
}
