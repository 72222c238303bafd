/*
 * Drives complete updates through the simulated user for products that an external command-line
 * tool flashes. It then inspects the files the tools leave in the working directory:
 * stm32_flash.img, esp32_flash.img and stm32_rdp, which holds the read-protection level. Each test
 * builds a .jfl or .jflv2 file with ArquivoFirmware, sometimes adding a produto.json. It compares
 * the returned text with the matching EnumEstado messages joined by a bar. One test points the
 * port at a simulated serial device, where protection is removed over serial before the tool runs.
 */
package br.com.brisaro.bootloader.model.comunicacao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.brisaro.bootloader.ArquivoFirmware;
import br.com.brisaro.bootloader.UsuarioSimulado;
import br.com.brisaro.bootloader.controller.ArquivoJflv2Test;
import br.com.brisaro.bootloader.enums.EnumEstado;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Programas externos: chip ST pelo STM32_Programmer_CLI e Espressif pelo esptool, os dois
 * substituídos pelos de stubs/ no PATH.
 */
public class AtualizacaoCliTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private UsuarioSimulado usuario;

    /**
     * Before each test the tools are switched on and the three state files are deleted. They live
     * in the working directory and would otherwise carry an image or a protection level over from
     * an earlier test. The program is then opened on an empty temporary file as its port.
     */
    @Before
    public void abrirPrograma() throws Exception {
        UsuarioSimulado.ligarFerramentas();
        new File("stm32_flash.img").delete();
        new File("stm32_rdp").delete();
        new File("esp32_flash.img").delete();
        usuario = new UsuarioSimulado();
        usuario.abrirProgramaNaPorta(pasta.newFile("porta").getPath());
    }

    private String atualizar(File arquivo) throws Exception {
        return usuario.atualizar(arquivo, false);
    }

    /**
     * atualizar returns the two state messages joined by "|", so success is compared against the
     * same join for ESCREVEU_MEMORIA.
     */
    private static final String SUCESSO = EnumEstado.ESCREVEU_MEMORIA.getMensagemEstado1() + "|" + EnumEstado.ESCREVEU_MEMORIA.getMensagemEstado2();

    @Test
    public void chipStRemoveAProtecaoEGravaPeloStm32ProgrammerCli() throws Exception {
        Map<String, byte[]> json = new LinkedHashMap<>();
        // The JSON gives the ST chip its serial settings and end address. At 115200 baud, unlike
        // the 57600 case further down, no restart request comes back.
        json.put("produto.json", ArquivoJflv2Test.dadosJson("E0", "ST", "115200", "EVEN", "0x0801FFFF").getBytes(StandardCharsets.UTF_8));
        ArquivoFirmware firmware = new ArquivoFirmware().bloco(0x08000000, 700);
        assertEquals(SUCESSO, atualizar(firmware.gravar(new File(pasta.getRoot(), "st.jflv2"), json)));
        assertTrue(firmware.gravadoEm(new File("stm32_flash.img"), 0x08000000));
        // The update ends with protection set again: the level file must read 1.
        assertEquals("1", new String(Files.readAllBytes(new File("stm32_rdp").toPath())).trim());
    }

    @Test
    public void espressifGravaOsQuatroArquivosPeloEsptool() throws Exception {
        Map<String, byte[]> arquivos = new LinkedHashMap<>();
        String[] nomes = {"bootloader.bin", "partition-table.bin", "wifi_station.bin", "ota_data_initial.bin"};
        int[] enderecos = {0x1000, 0x8000, 0x10000, 0x39C000};
        for (String nome : nomes) {
            byte[] conteudo = new byte[3000];
            // Seeding Random with the name's hash makes each file's 3000 bytes the same on every
            // run.
            new Random(nome.hashCode()).nextBytes(conteudo);
            arquivos.put(nome, conteudo);
        }
        // The product is picked from the file name, so ME-05-WB selects the Espressif path without
        // any JSON.
        File jfl = new File(pasta.getRoot(), "ME-05-WB_v1.0.0.jfl");
        new ArquivoFirmware().gravar(jfl, arquivos);
        assertEquals(SUCESSO, atualizar(jfl));
        byte[] flash = Files.readAllBytes(new File("esp32_flash.img").toPath());
        for (int i = 0; i < nomes.length; i++) {
            // Each file must sit in the flash image at its esptool address. For example,
            // bootloader.bin must occupy 0x1000 up to 0x1000 + 3000.
            assertArrayEquals(nomes[i], arquivos.get(nomes[i]), Arrays.copyOfRange(flash, enderecos[i], enderecos[i] + 3000));
        }
    }

    @Test
    public void saidaDeErroDaFerramentaMostraOErro() throws Exception {
        Map<String, byte[]> json = new LinkedHashMap<>();
        json.put("produto.json", ArquivoJflv2Test.dadosJson("E0", "ST", "115200", "EVEN", "0x0801FFFF").getBytes(StandardCharsets.UTF_8));
        // Starting at level 0 makes the tool report that there is no protection to remove, and the
        // update ends as ERRO_SEM_UPGRADE.
        Files.write(new File("stm32_rdp").toPath(), "0".getBytes(StandardCharsets.UTF_8));
        File jflv2 = new ArquivoFirmware().bloco(0x08000000, 64).gravar(new File(pasta.getRoot(), "st.jflv2"), json);
        assertEquals(EnumEstado.ERRO_SEM_UPGRADE.getMensagemEstado1() + "|" + EnumEstado.ERRO_SEM_UPGRADE.getMensagemEstado2(), atualizar(jflv2));
        // The pause and the cleared message list keep anything left from the first update out of
        // the second assertion.
        Thread.sleep(3000);
        usuario.mensagens.clear();
        // A path that does not exist as a port must be reported as a port in use.
        usuario.tela.setPortaCom(new File(pasta.getRoot(), "ttyInexistente").getPath());
        assertEquals(EnumEstado.ERRO_PORTA_COM_EM_USO.getMensagemEstado1() + "|" + EnumEstado.ERRO_PORTA_COM_EM_USO.getMensagemEstado2(), atualizar(jflv2));
    }

    @Test
    public void chipStAbaixoDe115200RemoveAProtecaoPelaSerialEDepoisGravaPeloCli() throws Exception {
        // The simulated ST device writes its protection state to the same stm32_rdp file the tool
        // reads. A protection removal done over serial is therefore visible to the tool
        // afterwards.
        String porta = UsuarioSimulado.ligarDispositivo(pasta.getRoot(), UsuarioSimulado.opcoes("protocolo", "ST", "modelo", "00E0",
                "inicio", "0x08000000", "fim", "0x0801FFFF", "imagem", new File(pasta.getRoot(), "serial.img").getPath(),
                "estado-rdp", new File("stm32_rdp").getAbsolutePath()));
        usuario.tela.setPortaCom(porta);
        Map<String, byte[]> json = new LinkedHashMap<>();
        json.put("produto.json", ArquivoJflv2Test.dadosJson("E0", "ST", "57600", "EVEN", "0x0801FFFF").getBytes(StandardCharsets.UTF_8));
        ArquivoFirmware firmware = new ArquivoFirmware().bloco(0x08000000, 500);
        File jflv2 = firmware.gravar(new File(pasta.getRoot(), "st.jflv2"), json);

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("internacionalizacao/GerenciadorDeComandos"
                + br.com.brisaro.bootloader.Util.Util.getUtil().getSigla_idioma());
        // Below 115200 baud, the first update only removes protection over serial and asks for the
        // equipment to be restarted, leaving level 0. The second run then writes through the tool.
        assertEquals(bundle.getString("GerenciadorDeComandos.reinicie.equipamento"), atualizar(jflv2));
        assertEquals("0", new String(Files.readAllBytes(new File("stm32_rdp").toPath())).trim());
        Thread.sleep(3000);
        usuario.mensagens.clear();
        assertEquals(SUCESSO, atualizar(jflv2));
        assertTrue(firmware.gravadoEm(new File("stm32_flash.img"), 0x08000000));
    }
}
