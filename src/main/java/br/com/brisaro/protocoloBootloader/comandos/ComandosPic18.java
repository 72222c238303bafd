/*
 * Builds the PIC18 variant of the bootloader frames. Every frame is packed and then encrypted by a
 * PacotePic18 held by this object, not by the Pacote passed in. Connection and erase pick one of
 * two fixed byte bodies by id; page send reorders the address and inserts two fixed bytes before
 * the payload; play and flash check reuse the generic command codes. Connection, erase and page
 * send record their PIC18 code in comandoAtual before building, while play and flash check leave
 * it unchanged. The ST-style builders throw UnsupportedOperationException.
 */
package br.com.brisaro.protocoloBootloader.comandos;

import br.com.brisaro.protocoloBootloader.pacote.Pacote;
import br.com.brisaro.protocoloBootloader.pacote.PacotePic18;

import java.util.List;

public class ComandosPic18 implements IComando {

    /**
     * There is one PacotePic18 per command object, and every builder below uses it for both
     * packing and encryption.
     */
    private final PacotePic18 pacotePic18 = new PacotePic18();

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
     * id 0 selects the first fixed body and any other value selects the second. The body is not
     * built from Produto.CHAVE_CONEXAO as in the generic set. id is unboxed, so a null id throws
     * NullPointerException.
     */
    @Override
    public byte[] montarComandoConexao(Pacote pacote, Integer id) {
        byte[] conexao;

        setComandoAtual(IComando.COMANDO_CONEXAO_PIC18);

        if (id.intValue() == 0) {
            conexao = new byte[]{0x01, 0x08, 0x00, 0x00, 0x00, 0x20, 0x00};
        } else {
            conexao = new byte[]{0x01, (byte) 0xBC, 0x7C, 0x00, 0x00, 0x20, 0x00};
        }

        // Encryption is applied to the packed frame, so the packet envelope is encrypted along
        // with the body. Reversing the two calls would produce different bytes on the wire.
        conexao = pacotePic18.criptografarComando(pacotePic18.empacotar(conexao));

        return conexao;
    }

    /**
     * The selection rule matches the connection: id 0, or any other value, chooses between two
     * fixed six-byte bodies, and a null id fails on unboxing.
     */
    @Override
    public byte[] montarComandoApagarMemoria(Pacote pacote, Integer id) {
        byte[] apagarMemoria;

        setComandoAtual(IComando.COMANDO_APAGAR_MEMORIA_PIC18);

        if (id.intValue() == 0) {
            apagarMemoria = new byte[]{0x03, 0x60, 0x3E, 0x00, 0x00, (byte) 0xFA};
        } else {
            apagarMemoria = new byte[]{0x03, (byte) 0xA0, 0x7C, 0x00, 0x00, (byte) 0xFA};
        }

        apagarMemoria = pacotePic18.criptografarComando(pacotePic18.empacotar(apagarMemoria));

        return apagarMemoria;
    }

    /**
     * The body is the PIC18 page-send code, then endereco[3], endereco[2] and endereco[1] in that
     * reversed order, then the fixed bytes 0x00 and 0x04, then the payload; endereco[0] is not
     * sent. The size formula gives payload plus 6 only for a four-byte address, which the fixed
     * payload offset of 6 requires. For address {a0, a1, a2, a3} and a 64-byte payload, the
     * 70-byte body is 0x02, a3, a2, a1, 0x00, 0x04, then the 64 payload bytes.
     */
    @Override
    public byte[] montarComandoEnvioDePagina(byte[] endereco, List<Byte> payload, Pacote pacote) {
        setComandoAtual(IComando.COMANDO_ENVIO_DE_PAGINA_PIC18);

        byte[] envioDePagina = new byte[(payload.size() + endereco.length + 2)];

        for (int i = 0; i < envioDePagina.length; i++) {

            switch (i) {
                case 0:
                    envioDePagina[i] = IComando.COMANDO_ENVIO_DE_PAGINA_PIC18;
                    break;
                case 1:
                    envioDePagina[i] = endereco[3];
                    break;
                case 2:
                    envioDePagina[i] = endereco[2];
                    break;
                case 3:
                    envioDePagina[i] = endereco[1];
                    break;
                case 4:
                    envioDePagina[i] = 0x00;
                    break;
                case 5:
                    envioDePagina[i] = 0x04;
                    break;
                default:
                    // Subtracting 6 maps the first payload slot back to list position 0.
                    envioDePagina[i] = payload.get((i - 6));
                    break;
            }
        }

        envioDePagina = pacotePic18.criptografarComando(pacotePic18.empacotar(envioDePagina));

        return envioDePagina;
    }

    /**
     * Play reuses the generic play code but goes through the PIC18 pack-then-encrypt path.
     */
    @Override
    public byte[] montarComandoPlay(Pacote pacote) {
        byte[] play = {IComando.COMANDO_PLAY};

        play = pacotePic18.criptografarComando(pacotePic18.empacotar(play));

        return play;
    }

    @Override
    public byte[] montarComandoVerificarFlash(Pacote pacote) {
        byte[] verificarFlash = {IComando.COMANDO_VERIFICAR_FLASH};

        verificarFlash = pacotePic18.criptografarComando(pacotePic18.empacotar(verificarFlash));

        return verificarFlash;
    }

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
