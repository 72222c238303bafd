/*
 * Checks the command lines built for STM32_Programmer_CLI and esptool, and how each command
 * manager turns a tool's output text into the state shown to the user. Command building depends on
 * the product JSON and button panels held by the ControlePrincipal and ControlaBotoes singletons.
 * The test therefore sets them first and clears the JSON at the end. Output handling is checked by
 * passing text to processarMensagem and reading the next message through a simulated user on the
 * main window.
 */
package br.com.brisaro.bootloader.model.comunicacao.comando;

import static org.junit.Assert.assertEquals;

import br.com.brisaro.bootloader.UsuarioSimulado;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.enums.EnumEstado;
import br.com.brisaro.bootloader.model.DadosJson;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.GerenciadorDeComandosEspressif;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.GerenciadorDeComandosST;
import br.com.brisaro.bootloader.view.ControlaBotoes;

import com.google.gson.Gson;

import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * Linhas de comando do STM32_Programmer_CLI e do esptool, e as linhas de saída que os
 * gerenciadores aceitam ou recusam.
 */
public class ProgramasExternosTest {

    @Test
    public void linhasDeComandoDoStm32ProgrammerEDoEsptool() {
        // With no product JSON, the built-in command templates are used.
        ControlePrincipal.getInstance().setDadosJson(null);
        JPanel placaSemProtecao = new JPanel();
        placaSemProtecao.add(new JCheckBox("", true));
        // A panel with one selected checkbox is the button state under which the expected write
        // command is built, ending in -ob rdp=0xBB -vb 1.
        ControlaBotoes.getInstance().setBotoes(null, null, null, placaSemProtecao);
        ComandosST st = new ComandosST();
        // The port goes into port=, and the file is quoted after -w and written at 0x08000000. The
        // link runs at 115200 baud with even parity, 8 data bits and 1 stop bit.
        assertEquals("STM32_Programmer_CLI.exe -c port=ttyUSB7 br=115200 P=EVEN db=8 sb=1 fc=off -w \"update_properties.hex\" 0x08000000 -v -ob rdp=0xBB -vb 1",
                st.montarComandoEscreverNaMemoria("ttyUSB7", "update_properties.hex", EnumEquipamentos.QC_5000_SYS));
        assertEquals("STM32_Programmer_CLI.exe -c port=ttyUSB7 br=115200 P=EVEN db=8 sb=1 fc=off -rdu",
                st.montarComandoRemoverProtecao("ttyUSB7", EnumEquipamentos.QC_5000_SYS));

        ComandosEspressif espressif = new ComandosEspressif();
        // Without JSON, the Espressif command writes four fixed files at fixed addresses and
        // ignores the empty file argument.
        assertEquals("esptool.exe -p ttyUSB7 -b 921600 --after hard_reset write_flash --flash_mode dio --flash_freq 40m --flash_size 4MB "
                + "0x1000 bootloader.bin 0x8000 partition-table.bin 0x10000 wifi_station.bin 0x39C000 ota_data_initial.bin",
                espressif.montarComandoEscreverNaMemoria("ttyUSB7", "", EnumEquipamentos.ME_05_WB));
        // A comando_espressif in the JSON replaces the default arguments. PORTA_SERIAL becomes the
        // port, TAXA_SERIAL becomes 921600, and the CAMINHO/ prefix is dropped before app.bin.
        ControlePrincipal.getInstance().setDadosJson(new Gson().fromJson(
                "{\"comando_espressif\":\"-p PORTA_SERIAL -b TAXA_SERIAL write_flash 0x1000 CAMINHO/app.bin\"}", DadosJson.class));
        assertEquals("esptool.exe -p ttyUSB7 -b 921600 write_flash 0x1000 app.bin",
                espressif.montarComandoEscreverNaMemoria("ttyUSB7", "", EnumEquipamentos.ME_05_WB));
        // Clears the JSON again, because the singleton outlives this test.
        ControlePrincipal.getInstance().setDadosJson(null);
    }

    @Test
    public void saidasDasFerramentasViramOEstadoMostrado() throws Exception {
        // The main window must exist, and its view be ready, before the managers' states can be
        // read as messages by the simulated user.
        ControlePrincipal.getInstance().abreTelaPrincipal();
        UsuarioSimulado.aguardar(() -> ControlePrincipal.getInstance().getPrincipalView() != null, 20_000);
        UsuarioSimulado usuario = new UsuarioSimulado();

        GerenciadorDeComandosEspressif espressif = new GerenciadorDeComandosEspressif();
        espressif.setControlePrincipal(ControlePrincipal.getInstance());
        // Each output goes through processarMensagem, and the next shown message is awaited for up
        // to 5 seconds.
        espressif.processarMensagem("Wrote 3000 bytes at 0x00001000\nHash of data verified.\nHard resetting via RTS pin...");
        assertEquals(texto(EnumEstado.ESCREVEU_MEMORIA), usuario.aguardarMensagem(5000));
        espressif.processarMensagem("A fatal error occurred: Failed to connect to Espressif device: Timed out waiting for packet header");
        assertEquals(texto(EnumEstado.ERRO_TIME_OUT), usuario.aguardarMensagem(5000));
        espressif.processarMensagem("Hash of data verification FAILED");
        assertEquals(texto(EnumEstado.ERRO), usuario.aguardarMensagem(5000));

        GerenciadorDeComandosST st = new GerenciadorDeComandosST();
        st.setControlePrincipal(ControlePrincipal.getInstance());
        // The manager's private comando field holds the command in progress. It is set by
        // reflection, because a reply is judged together with that command.
        Field campo = GerenciadorDeComandosST.class.getDeclaredField("comando");
        campo.setAccessible(true);
        IComando comando = (IComando) campo.get(st);
        comando.setComandoAtual(IComando.COMANDO_ESCREVER_MEMORIA);
        st.processarMensagem("Download verified successfully\nRead Out Protection has been set successfully");
        assertEquals(texto(EnumEstado.ESCREVEU_MEMORIA), usuario.aguardarMensagem(5000));
        st.processarMensagem("Error: Download verification failed");
        assertEquals(texto(EnumEstado.ERRO_ESCREVER_MEMORIA), usuario.aguardarMensagem(5000));
        st.processarMensagem("Error: The file update_properties.hex is empty");
        assertEquals(texto(EnumEstado.ERRO_ARQUIVO_VAZIO), usuario.aguardarMensagem(5000));
        // During a write, the RDP level 1 error becomes ERRO_COM_UPGRADE.
        st.processarMensagem("Error: RDP level is set to 1 (0xBB), try using Read UnProtect (-rdu) command in order to remove the Read Out Protection");
        assertEquals(texto(EnumEstado.ERRO_COM_UPGRADE), usuario.aguardarMensagem(5000));
        // Switching to the protection command makes the RDP level 0 reply map to ERRO_SEM_UPGRADE.
        comando.setComandoAtual(IComando.COMANDO_PROTEGER_MEMORIA);
        st.processarMensagem("Error: RDP level is set to 0, Read Unprotect command will not be executed");
        assertEquals(texto(EnumEstado.ERRO_SEM_UPGRADE), usuario.aguardarMensagem(5000));
    }

    /**
     * Joins the two state messages with "|", the form that aguardarMensagem returns.
     */
    private static String texto(EnumEstado estado) {
        return estado.getMensagemEstado1() + "|" + estado.getMensagemEstado2();
    }
}
