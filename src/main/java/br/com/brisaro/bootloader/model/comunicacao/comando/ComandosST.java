/*
 * Builds STM32_Programmer_CLI.exe command lines for an STM32 board on a serial port, either to
 * write and verify a firmware file or to remove read protection. Both public builders record the
 * chosen operation in comandoAtual and share comandoCompletoST for the serial settings and
 * options. montarComandoRemoverProtecaoSerial instead returns raw bytes for a four-step exchange
 * indexed by the caller. The byte-frame builders of IComando throw UnsupportedOperationException.
 */
package br.com.brisaro.bootloader.model.comunicacao.comando;

import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.view.ControlaBotoes;

import java.util.List;

public class ComandosST implements IComando {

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
        // Records COMANDO_ESCREVER_MEMORIA before building the line, so getComandoAtual names the
        // operation in progress.
        setComandoAtual(COMANDO_ESCREVER_MEMORIA);
        return "STM32_Programmer_CLI.exe -c port=" + porta + comandoCompletoST(arquivo, produto, false);
    }

    @Override
    public String montarComandoRemoverProtecao(String porta, EnumEquipamentos produto) {
        // Records COMANDO_PROTEGER_MEMORIA and passes no file, since the protection branch of
        // comandoCompletoST never uses arquivo.
        setComandoAtual(COMANDO_PROTEGER_MEMORIA);
        return "STM32_Programmer_CLI.exe -c port=" + porta + comandoCompletoST(null, produto, true);
    }

    /**
     * Returns the bytes for one step: steps 0 and 2 send the same single byte, steps 1 and 3 send
     * a command byte plus its complement, and any other step value returns null.
     */
    public byte[] montarComandoRemoverProtecaoSerial(int comando) {
        switch (comando) {
            case 0:
                return new byte[]{0x7F};
            case 1:
                return new byte[]{(byte) 0x92, (byte) 0x6D};//O byte 0x6D é o complementar do comando 0x92 para o controle de erro.
            case 2:
                return new byte[]{0x7F};
            case 3:
                return new byte[]{0x11, (byte) 0xEE};//O byte 0xEE é o complementar do comando 0x11 para o controle de erro.
            default:
                return null;
        }
    }

    private String comandoCompletoST(String arquivo, EnumEquipamentos produto, boolean removerProtecao) {
        String AA_OPTION_JCHECKBOX_REMOVER_PROTECAO = "";
        // -rdu is added only when removing protection and the upgrade checkbox check returns
        // false; the write command never gets it.
        if (removerProtecao && !ControlaBotoes.getInstance().isJCheckBoxUpgradeNaoSelecionado()) {
            AA_OPTION_JCHECKBOX_REMOVER_PROTECAO = " -rdu";
        }
        String taxa;
        // Removing protection always uses 115200 baud; writing uses the global rate when it is
        // non-null, otherwise the product's own rate.
        if (removerProtecao) {
            taxa = "115200";
        } else {
            taxa = UtilConstanteGlobal.taxaSerialGlobal == null ? produto.getTaxa() : UtilConstanteGlobal.taxaSerialGlobal;
        }
        // Gives e.g. " br=115200 P=<parity> db=<bits> sb=<stop> fc=<flow>" after the port, with
        // the values taken from the product.
        String comando = " br=" + taxa + " P=" + produto.getParidade()
                + " db=" + produto.getDataBits() + " sb=" + produto.getStopBits()
                + " fc=" + produto.getFlowControl() + AA_OPTION_JCHECKBOX_REMOVER_PROTECAO;
        if (!removerProtecao) {
            // The file path is quoted so paths containing spaces stay one argument; the product's
            // start address, verification and option-byte flags follow it.
            comando += " -w \"" + arquivo + "\" " + produto.getStartAddr() + " -v -ob rdp=0xBB -vb 1";
        }
        return comando;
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
