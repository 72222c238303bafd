/*
 * Builds the byte frames of the serial bootloader protocol: connect, erase, page write, verify and
 * play. Each frame starts with one of the opcodes from IComando; connect appends the shared
 * connection key and page write appends an address and a payload. The two command-line builders
 * throw UnsupportedOperationException, so this device is driven only by frames.
 */
package br.com.brisaro.bootloader.model.comunicacao.comando;

import br.com.brisaro.bootloader.enums.EnumEquipamentos;

import java.util.List;

public class ComandosGenerico implements IComando {

    /**
     * Holds whatever command byte the caller last set; the frame builders here neither read nor
     * change it.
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
    public byte[] montarComandoConexao() {
        // Frame = COMANDO_CONEXAO followed by every byte of CHAVE_DE_CONEXAO, so a key of n bytes
        // yields n + 1 bytes.
        byte[] msgAnterior = EnumEquipamentos.CHAVE_DE_CONEXAO;
        byte[] msgFinal = new byte[msgAnterior.length + 1];
        for (int i = 0; i < msgFinal.length; i++) {
            if (i == 0) {
                msgFinal[i] = COMANDO_CONEXAO;
            } else {
                msgFinal[i] = msgAnterior[i - 1];
            }
        }
        return msgFinal;
    }

    @Override
    public byte[] montarComandoApagarMemoria() {
        // Erase, play and verify are single-byte frames holding only their opcode.
        byte[] msgFinal = new byte[1];
        msgFinal[0] = COMANDO_APAGAR_MEMORIA;
        return msgFinal;
    }

    @Override
    public byte[] montarComandoEnvioDePagina(byte[] endereco, List<Byte> payload) {

        // Layout is opcode, endereco[0..3], then payload; a 4-byte address with 64 payload bytes
        // gives 69 bytes. The address must have exactly 4 bytes, because payload copying is fixed
        // to start at index 5.
        byte[] msgFinal = new byte[payload.size() + endereco.length + 1];
        for (int i = 0; i < msgFinal.length; i++) {
            switch (i) {
                case 0:
                    msgFinal[i] = COMANDO_ENVIO_DE_PAGINA;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    msgFinal[i] = endereco[i - 1];
                    break;
                default:
                    msgFinal[i] = payload.get(i - 5);
                    break;
            }
        }
        return msgFinal;
    }

    @Override
    public byte[] montarComandoPlay() {
        byte[] msgFinal = new byte[1];
        msgFinal[0] = COMANDO_PLAY;
        return msgFinal;
    }

    @Override
    public byte[] montarComandoVerificarFlash() {
        byte[] msgFinal = new byte[1];
        msgFinal[0] = COMANDO_VERIFICAR_FLASH;
        return msgFinal;
    }

    @Override
    public String montarComandoEscreverNaMemoria(String porta, String arquivo, EnumEquipamentos produto) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String montarComandoRemoverProtecao(String porta, EnumEquipamentos produto) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
