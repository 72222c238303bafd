/*
 * Builds ST-style bootloader frames. Plain commands return the command byte followed by a fixed
 * second byte written as a literal, with no packet wrapping. The sub-command builders produce
 * argument frames for erase and write, each ending in an XOR checksum from checksum. Every builder
 * that returns a frame first stores its own code in comandoAtual, so getComandoAtual reports the
 * most recent builder called, sub-commands included. Only the connection frame goes through the
 * caller's Pacote; the generic page, erase, play and flash-check builders throw
 * UnsupportedOperationException.
 */
package br.com.brisaro.protocoloBootloader.comandos;

import br.com.brisaro.protocoloBootloader.enums.Produto;
import br.com.brisaro.protocoloBootloader.pacote.Pacote;
import br.com.brisaro.protocoloBootloader.util.Util;

import java.util.List;

public class ComandosST implements IComando {

    private byte comandoAtual;

    @Override
    public byte getComandoAtual() {
        return comandoAtual;
    }

    @Override
    public void setComandoAtual(byte comandoAtual) {
        this.comandoAtual = comandoAtual;
    }

    /**
     * Start is a single byte with no second byte.
     */
    @Override
    public byte[] montarComandoStart() {
        setComandoAtual(COMANDO_START);
        return new byte[]{COMANDO_START};
    }

    @Override
    public byte[] montarComandoGet() {
        // byte de comando seguido do seu complemento
        setComandoAtual(COMANDO_GET);
        return new byte[]{COMANDO_GET, (byte) 0xFF};
    }

    /**
     * Each second byte below is a literal, not computed from the constant. Changing a command code
     * in IComandosST therefore requires editing its partner byte here as well.
     */
    @Override
    public byte[] montarComandoGetVersionAndRdpStatus() {
        setComandoAtual(COMANDO_GET_VERSION_AND_RDP_STATUS);
        return new byte[]{COMANDO_GET_VERSION_AND_RDP_STATUS, (byte) 0xFE};
    }

    @Override
    public byte[] montarComandoGetId() {
        setComandoAtual(COMANDO_GET_ID);
        return new byte[]{COMANDO_GET_ID, (byte) 0xFD};
    }

    @Override
    public byte[] montarComandoReadMemory() {
        setComandoAtual(COMANDO_READ_MEMORY);
        return new byte[]{COMANDO_READ_MEMORY, (byte) 0xEE};
    }

    @Override
    public byte[] montarComandoGo() {
        setComandoAtual(COMANDO_GO);
        return new byte[]{COMANDO_GO, (byte) 0xDE};
    }

    @Override
    public byte[] montarComandoWriteMemory() {
        setComandoAtual(COMANDO_WRITE_MEMORY);
        return new byte[]{
            COMANDO_WRITE_MEMORY,
            (byte) 0xCE
        };
    }

    @Override
    public byte[] montarComandoErase() {
        setComandoAtual(COMANDO_ERASE);
        return new byte[]{COMANDO_ERASE, (byte) 0xBC};
    }

    @Override
    public byte[] montarComandoExtendErase() {
        setComandoAtual(COMANDO_EXTEND_ERASE);
        return new byte[]{COMANDO_EXTEND_ERASE, (byte) 0xBB};
    }

    /**
     * numPagParaApagar holds a two-byte count whose integer value N means N + 1 pages. The frame
     * is those two bytes, then the page numbers 0 through N as two bytes each from
     * converterIntEmArrayDeBytes, then a checksum. The size adds numPagParaApagar.length, but the
     * copy and the starting j assume exactly two bytes. If the count converts to 2, pags is 3 and
     * the frame is 9 bytes: count, page 0, page 1, page 2, checksum.
     */
    @Override
    public byte[] montarSubComandoExtendErase(byte[] numPagParaApagar) {
        setComandoAtual(SUB_COMANDO_EXTEND_ERASE);
        int pags = Util.getUtil().converterArrayDeBytesParaInt(numPagParaApagar) + 1;
        byte[] comando = new byte[(pags * 2) + numPagParaApagar.length + 1];
        comando[0] = numPagParaApagar[0];
        comando[1] = numPagParaApagar[1];
        int j = 2;
        for (int i = 0; i < pags; i++) {
            comando[j] = Util.getUtil().converterIntEmArrayDeBytes(i)[0];
            comando[j + 1] = Util.getUtil().converterIntEmArrayDeBytes(i)[1];
            j += 2;
        }
        // The last slot is still zero when checksum runs over the whole array, so including it
        // leaves the XOR unchanged.
        comando[comando.length - 1] = this.checksum(comando);
        return comando;
    }

    /**
     * The frame is the address bytes unchanged plus their XOR. For {0x08, 0x00, 0x00, 0x00} the
     * result is five bytes ending in 0x08.
     */
    @Override
    public byte[] montarSubComandoWriteMemory_1(byte[] endInicialDaPag) {
        setComandoAtual(SUB_COMANDO_WRITE_MEMORY_1);
        byte[] comando = new byte[endInicialDaPag.length + 1];
        System.arraycopy(endInicialDaPag, 0, comando, 0, endInicialDaPag.length);
        comando[comando.length - 1] = this.checksum(comando);
        return comando;
    }

    /**
     * The first byte is the byte count minus one, followed by the payload and then a checksum over
     * both. A payload shorter than numBytesPorPag leaves zero bytes before the checksum. A longer
     * payload runs past the array and throws. With numBytesPorPag 256 the first byte is (byte)
     * 255, or 0xFF, and the frame is 258 bytes; counts above 256 wrap in the cast.
     */
    @Override
    public byte[] montarSubComandoWriteMemory_2(int numBytesPorPag, List<Byte> payload) {
        setComandoAtual(SUB_COMANDO_WRITE_MEMORY_2);
        byte[] comando = new byte[numBytesPorPag + 2];
        comando[0] = (byte) (numBytesPorPag - 1);
        for (int i = 0; i < payload.size(); i++) {
            comando[i + 1] = payload.get(i);
        }
        comando[comando.length - 1] = this.checksum(comando);
        return comando;
    }

    @Override
    public byte[] montarComandoWriteProtect() {
        setComandoAtual(COMANDO_WRITE_PROTECT);
        return new byte[]{COMANDO_WRITE_PROTECT, (byte) 0x9C};
    }

    @Override
    public byte[] montarComandoWriteUnprotect() {
        setComandoAtual(COMANDO_WRITE_UNPROTECT);
        return new byte[]{COMANDO_WRITE_UNPROTECT, (byte) 0x8C};
    }

    @Override
    public byte[] montarComandoReadoutProtect() {
        setComandoAtual(COMANDO_READOUT_PROTECT);
        return new byte[]{COMANDO_READOUT_PROTECT, 0x7D};
    }

    @Override
    public byte[] montarComandoReadoutUnprotect() {
        setComandoAtual(COMANDO_READOUT_UNPROTECT);
        return new byte[]{COMANDO_READOUT_UNPROTECT, 0x6D};
    }

    /**
     * Returns the XOR of every byte. An empty array gives 0, and {0x01, 0x02, 0x03} gives 0x00
     * because 0x01 ^ 0x02 is 0x03.
     */
    private byte checksum(byte[] comando) {
        byte checksum = 0;
        for (int i = 0; i < comando.length; i++) {
            checksum = (byte) (checksum ^ comando[i]);
        }

        return checksum;
    }

    /**
     * The connection body is the connection code followed by Produto.CHAVE_CONEXAO, wrapped by the
     * caller's Pacote. Unlike the sub-command frames here, it gets no XOR checksum.
     */
    @Override
    public byte[] montarComandoConexao(Pacote pacote, Integer id) {
        setComandoAtual(COMANDO_CONEXAO);

        byte[] chaveDeConexao = Produto.CHAVE_CONEXAO;

        byte[] conexao = new byte[chaveDeConexao.length + 1];

        for (int i = 0; i < conexao.length; i++) {
            conexao[i] = i == 0 ? COMANDO_CONEXAO : chaveDeConexao[i - 1];
        }

        conexao = pacote.empacotar(conexao);

        return conexao;
    }

    /**
     * The generic erase, page send, play, flash check and option-byte builders are not part of
     * this set and throw.
     */
    @Override
    public byte[] montarComandoApagarMemoria(Pacote pacote, Integer id) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoEnvioDePagina(byte[] endereco, List<Byte> payload, Pacote pacote) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoPlay(Pacote pacote) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoVerificarFlash(Pacote pacote) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoWriteOptionsByte() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarSubComandoWriteOptionsByte_1(byte[] enderecoOptionsByte) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarSubComandoWriteOptionsByte_2(byte[] valorOptionsByte) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
