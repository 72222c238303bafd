/*
 * Builds the esptool.exe command line that writes firmware to an Espressif board over a serial
 * port. montarComandoEscreverNaMemoria prefers a command template from ControlePrincipal's
 * DadosJson and fills in its placeholders. Without that data it assembles a write_flash command
 * from the product's ConfigEspressif settings. The byte-frame builders and
 * montarComandoRemoverProtecao throw UnsupportedOperationException, so this board is driven only
 * through the returned string.
 */
package br.com.brisaro.bootloader.model.comunicacao.comando;

import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.model.DadosJson;

import java.util.List;

public class ComandosEspressif implements IComando {

    /**
     * Changed only through the setter; the command builder neither reads nor sets it.
     */
    private byte comandoAtual;

    @Override
    public byte getComandoAtual() {
        return this.comandoAtual;
    }

    @Override
    public void setComandoAtual(byte comandoAtual) {
        this.comandoAtual = comandoAtual;
    }

    @Override
    public String montarComandoEscreverNaMemoria(String porta, String arquivo, EnumEquipamentos produto) {
        DadosJson dadosJson = ControlePrincipal.getInstance().getDadosJson();
        String comando;
        // Prefix placed before every firmware file name in both branches.
        String caminho = "";
        if (dadosJson != null) {
            // PORTA_SERIAL and TAXA_SERIAL are replaced literally. CAMINHO/ goes through
            // replaceAll, whose replacement text treats a backslash as an escape, so every
            // backslash in the path is doubled first to keep Windows separators intact.
            comando = "esptool.exe " + dadosJson.getComando_espressif().replace("PORTA_SERIAL", porta)
                    .replace("TAXA_SERIAL", produto.getTaxa())
                    .replaceAll("CAMINHO/", caminho.replace("\\", "\\\\"));

        } else {
            // Fallback order: port, product baud rate, hard reset after writing, flash mode,
            // frequency and size, then four address-file pairs for bootloader.bin,
            // partition-table.bin, wifi_station.bin and ota_data_initial.bin.
            comando = "esptool.exe -p " + porta + " -b " + produto.getTaxa()
                    + " --after hard_reset write_flash --flash_mode " + produto.getConfigEspressif().getFlashMode()
                    + " --flash_freq " + produto.getConfigEspressif().getFlashFreq()
                    + " --flash_size " + produto.getConfigEspressif().getFlashSize() + ' '
                    + produto.getConfigEspressif().getEndBootBin() + ' ' + caminho + "bootloader.bin" + ' '
                    + produto.getConfigEspressif().getEndPartBin() + ' ' + caminho + "partition-table.bin" + ' '
                    + produto.getConfigEspressif().getEndWifiBin() + ' ' + caminho + "wifi_station.bin" + ' '
                    + produto.getConfigEspressif().getEndOtaBin() + ' ' + caminho + "ota_data_initial.bin";
        }
        return comando;
    }

    @Override
    public String montarComandoRemoverProtecao(String porta, EnumEquipamentos produto) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoConexao() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoApagarMemoria() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoEnvioDePagina(byte[] endereco, List<Byte> payload) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoPlay() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoVerificarFlash() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
