package br.com.brisaro.protocoloBootloader.comandos;

import br.com.brisaro.protocoloBootloader.enums.Produto;
import br.com.brisaro.protocoloBootloader.pacote.Pacote;
import br.com.brisaro.protocoloBootloader.util.Util;

import java.util.List;

/**
 * Same as ComandosST, plus support for writing option bytes.
 */
public class ComandosSTV2 implements IComando {

    private byte comandoAtual;

    @Override
    public byte getComandoAtual() {
        return comandoAtual;
    }

    @Override
    public void setComandoAtual(byte comandoAtual) {
        this.comandoAtual = comandoAtual;
    }

    @Override
    public byte[] montarComandoStart() {
        setComandoAtual((byte) 0x7F);
        return new byte[]{0x7F};
    }

    @Override
    public byte[] montarComandoGet() {
        // byte de comando seguido do seu complemento
        setComandoAtual((byte) 0x00);
        return new byte[]{0x00, (byte) 0xFF};
    }

    @Override
    public byte[] montarComandoGetVersionAndRdpStatus() {
        setComandoAtual((byte) 0x01);
        return new byte[]{0x01, (byte) 0xFE};
    }

    @Override
    public byte[] montarComandoGetId() {
        setComandoAtual((byte) 0x02);
        return new byte[]{0x02, (byte) 0xFD};
    }

    @Override
    public byte[] montarComandoReadMemory() {
        setComandoAtual((byte) 0x11);
        return new byte[]{0x11, (byte) 0xEE};
    }

    @Override
    public byte[] montarComandoGo() {
        setComandoAtual((byte) 0x21);
        return new byte[]{0x21, (byte) 0xDE};
    }

    @Override
    public byte[] montarComandoWriteMemory() {
        setComandoAtual((byte) 0x31);
        return new byte[]{
            0x31,
            (byte) 0xCE
        };
    }

    @Override
    public byte[] montarComandoErase() {
        setComandoAtual((byte) 0x43);
        return new byte[]{0x43, (byte) 0xBC};
    }

    @Override
    public byte[] montarComandoExtendErase() {
        setComandoAtual((byte) 0x44);
        return new byte[]{0x44, (byte) 0xBB};
    }

    @Override
    public byte[] montarSubComandoExtendErase(byte[] numPagParaApagar) {
        setComandoAtual((byte) 0xAA);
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
        comando[comando.length - 1] = this.checksum(comando);
        return comando;
    }

    @Override
    public byte[] montarSubComandoWriteMemory_1(byte[] endInicialDaPag) {
        setComandoAtual((byte) 0xBB);
        byte[] comando = new byte[endInicialDaPag.length + 1];
        System.arraycopy(endInicialDaPag, 0, comando, 0, endInicialDaPag.length);
        comando[comando.length - 1] = this.checksum(comando);
        return comando;
    }

    @Override
    public byte[] montarSubComandoWriteMemory_2(int numBytesPorPag, List<Byte> payload) {
        setComandoAtual((byte) 0xCC);
        // Frame is N - 1, then N data slots, then the checksum; payloads shorter than N are
        // zero-filled.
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
        setComandoAtual((byte) 0x63);
        return new byte[]{0x63, (byte) 0x9C};
    }

    @Override
    public byte[] montarComandoWriteUnprotect() {
        setComandoAtual((byte) 0x73);
        return new byte[]{0x73, (byte) 0x8C};
    }

    @Override
    public byte[] montarComandoReadoutProtect() {
        setComandoAtual((byte) 0x82);
        return new byte[]{(byte) 0x82, 0x7D};
    }

    @Override
    public byte[] montarComandoReadoutUnprotect() {
        setComandoAtual((byte) 0x92);
        return new byte[]{(byte) 0x92, 0x6D};
    }

    private byte checksum(byte[] comando) {
        byte checksum = 0;
        for (int i = 0; i < comando.length; i++) {
            checksum = (byte) (checksum ^ comando[i]);
        }

        return checksum;
    }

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
        // option bytes são gravados com o comando de escrita de memória
        setComandoAtual((byte) 0x33);
        return new byte[]{
            0x31,
            (byte) 0xCE
        };
    }

    @Override
    public byte[] montarSubComandoWriteOptionsByte_1(byte[] enderecoOptionsByte) {
        // The 0xDD marker tracks the address step of the option-byte write.
        setComandoAtual((byte) 0xDD);
        byte[] comando = new byte[enderecoOptionsByte.length + 1];
        System.arraycopy(enderecoOptionsByte, 0, comando, 0, enderecoOptionsByte.length);
        comando[comando.length - 1] = this.checksum(comando);
        return comando;
    }

    @Override
    public byte[] montarSubComandoWriteOptionsByte_2(byte[] valorOptionsByte) {
        // The 0xEE marker tracks the data step of the option-byte write.
        setComandoAtual((byte) 0xEE);
        
        byte[] comando = new byte[valorOptionsByte.length + 2];
        // The length byte is count - 1; an empty array would give 0xFF.
        comando[0] = (byte)(valorOptionsByte.length - 1);
        System.arraycopy(valorOptionsByte, 0, comando, 1, valorOptionsByte.length);
        comando[comando.length - 1] = this.checksum(comando);
        return comando;
    }

}
