/*
 * Defines the contract every command set implements, on top of the IComandosST builders. It holds
 * the generic and PIC18 command codes, the ACK and NACK values, the comandoAtual accessors and the
 * five Pacote-based builders.
 */
package br.com.brisaro.protocoloBootloader.comandos;

import br.com.brisaro.protocoloBootloader.pacote.Pacote;

import java.util.List;

public interface IComando extends IComandosST  {
    
    public static final byte ACK = 0x01;
    public static final byte NACK = 0x00;

    //BYTES DE COMANDO
    public static final byte COMANDO_CONEXAO = (byte) 0xC1;
    public static final byte COMANDO_APAGAR_MEMORIA = (byte) 0xC2;
    public static final byte COMANDO_ENVIO_DE_PAGINA = (byte) 0xC3;
    public static final byte COMANDO_VERIFICAR_FLASH = (byte) 0xC4;
    public static final byte COMANDO_PLAY = (byte) 0xC5;

    /**
     * ComandosPic18 hard-codes 0x01 and 0x03 as the first bytes of its connection and erase bodies
     * instead of reading these constants, so changing the constants does not change those frames.
     */
    public static final byte COMANDO_CONEXAO_PIC18 = 0x01;
    public static final byte COMANDO_ENVIO_DE_PAGINA_PIC18 = 0x02;
    public static final byte COMANDO_APAGAR_MEMORIA_PIC18 = 0x03;

    public byte getComandoAtual();

    public void setComandoAtual(byte comandoAtual);

    public byte[] montarComandoConexao(Pacote pacote, Integer id);

    public byte[] montarComandoApagarMemoria(Pacote pacote, Integer id);

    public byte[] montarComandoEnvioDePagina(byte[] endereco, List<Byte> payload, Pacote pacote);

    public byte[] montarComandoPlay(Pacote pacote);

    public byte[] montarComandoVerificarFlash(Pacote pacote);

}
