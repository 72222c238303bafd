/*
 * Builds the serial bootloader byte frames for this product: connect, erase, page write, verify
 * and play. Every frame opens with an IComando opcode; connect adds the shared connection key, and
 * page write adds a 4-byte address and the page data. The string command-line builders throw
 * UnsupportedOperationException here.
 */
package br.com.brisaro.bootloader.model.comunicacao.comando;

import br.com.brisaro.bootloader.enums.EnumEquipamentos;

import java.util.List;

public class ComandosIRPET530SF implements IComando {

    /**
     * Keeps the command byte last set by the caller; nothing in this class reads or writes it
     * otherwise.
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
        // Opcode first, then the whole CHAVE_DE_CONEXAO, shifted by one; a 3-byte key gives a
        // 4-byte frame.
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
        // One byte, the opcode alone; play and verify follow the same shape.
        byte[] msgFinal = new byte[1];
        msgFinal[0] = COMANDO_APAGAR_MEMORIA;
        return msgFinal;
    }

    @Override
    public byte[] montarComandoEnvioDePagina(byte[] endereco, List<Byte> payload) {

        // Byte 0 is the opcode, bytes 1-4 the address, bytes 5 onward the payload, e.g. 4 + 128 +
        // 1 = 133 bytes. The address must be exactly 4 bytes long, since the payload index is
        // fixed at i - 5.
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
