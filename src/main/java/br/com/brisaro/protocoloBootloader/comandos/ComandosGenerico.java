/*
 * Builds the generic bootloader frames. Connection, erase, page send, play and flash check each
 * put a one-byte command code at the front of a body, pass it to the caller's Pacote, and return
 * what empacotar gives back. The remaining interface methods, which belong to the ST command set,
 * throw UnsupportedOperationException here. No builder in this class calls setComandoAtual, so
 * getComandoAtual returns only what a caller stored through the setter, or zero on a new instance.
 */
package br.com.brisaro.protocoloBootloader.comandos;

import br.com.brisaro.protocoloBootloader.enums.Produto;
import br.com.brisaro.protocoloBootloader.pacote.Pacote;

import java.util.List;

public class ComandosGenerico implements IComando {

    private byte comandoAtual;

    @Override
    public byte getComandoAtual() {
        return this.comandoAtual;
    }

    @Override
    public void setComandoAtual(byte comandoAtual) {
        this.comandoAtual = comandoAtual;
    }

    /**
     * The body is the connection code followed by every byte of Produto.CHAVE_CONEXAO, so its
     * length is the key length plus one. With an eight-byte key the loop fills nine bytes: index 0
     * holds the code and indexes 1 to 8 hold key bytes 0 to 7.
     */
    @Override
    public byte[] montarComandoConexao(Pacote pacote, Integer id) {

        byte[] chaveDeConexao = Produto.CHAVE_CONEXAO;

        byte[] conexao = new byte[chaveDeConexao.length + 1];

        for (int i = 0; i < conexao.length; i++) {
            conexao[i] = i == 0 ? IComando.COMANDO_CONEXAO : chaveDeConexao[i - 1];
        }

        // The returned array is the one produced by empacotar, not the unwrapped body, so whatever
        // the packet adds around the body is included.
        conexao = pacote.empacotar(conexao);

        return conexao;
    }

    /**
     * Erase carries no arguments, so the body is just the erase code before packing.
     */
    @Override
    public byte[] montarComandoApagarMemoria(Pacote pacote, Integer id) {
        byte[] apagarMemoria = {IComando.COMANDO_APAGAR_MEMORIA};

        apagarMemoria = pacote.empacotar(apagarMemoria);

        return apagarMemoria;
    }

    /**
     * The body is the page-send code, then four address bytes in the order given, then the
     * payload. endereco must hold exactly four bytes because the payload start is hard-coded at
     * index 5. For a 64-byte payload the body is 69 bytes: index 0 is the code, 1 to 4 are
     * endereco[0] to endereco[3], and 5 to 68 are payload[0] to payload[63].
     */
    @Override
    public byte[] montarComandoEnvioDePagina(byte[] endereco, List<Byte> payload, Pacote pacote) {

        byte[] envioDePagina = new byte[(payload.size() + endereco.length + 1)];

        for (int i = 0; i < envioDePagina.length; i++) {

            switch (i) {
                case 0:
                    envioDePagina[i] = IComando.COMANDO_ENVIO_DE_PAGINA;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    envioDePagina[i] = endereco[i - 1];
                    break;

                default:
                    // Subtracting 5 maps the first payload slot back to list position 0. An empty
                    // payload gives a five-byte body, and this branch never runs.
                    envioDePagina[i] = payload.get((i - 5));
                    break;
            }
        }

        envioDePagina = pacote.empacotar(envioDePagina);

        return envioDePagina;
    }

    /**
     * Play and flash check, like erase, send only their code byte through the packet.
     */
    @Override
    public byte[] montarComandoPlay(Pacote pacote) {
        byte[] play = {IComando.COMANDO_PLAY};

        play = pacote.empacotar(play);

        return play;
    }

    @Override
    public byte[] montarComandoVerificarFlash(Pacote pacote) {
        byte[] verificarFlash = {IComando.COMANDO_VERIFICAR_FLASH};

        verificarFlash = pacote.empacotar(verificarFlash);

        return verificarFlash;
    }

    /**
     * The ST-style builders from here to the end are not offered by this command set and fail as
     * soon as they are called.
     */
    @Override
    public byte[] montarComandoStart() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoGet() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoGetVersionAndRdpStatus() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoGetId() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoReadMemory() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoGo() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoWriteMemory() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoErase() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoExtendErase() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoWriteProtect() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoWriteUnprotect() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoReadoutProtect() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarComandoReadoutUnprotect() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarSubComandoExtendErase(byte[] numPagParaApagar) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarSubComandoWriteMemory_1(byte[] endInicialDaPag) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] montarSubComandoWriteMemory_2(int numBytesPorPag, List<Byte> payload) {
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
