/*
 * Defines what each board's command builder must offer: byte frames for the serial bootloader and
 * command-line strings for external flashing tools. It also holds the expected substrings of the
 * STM32 tool's output and the byte codes used as opcodes or to record the current operation. Each
 * implementation supports one of the two families and throws UnsupportedOperationException for the
 * other.
 */
package br.com.brisaro.bootloader.model.comunicacao.comando;

import br.com.brisaro.bootloader.enums.EnumEquipamentos;

import java.util.List;

public interface IComando {

    /**
     * Text matched against the flashing tool's output to tell success from each known failure.
     */
    public static final String RESPOSTA_COMANDO_ESCREVER_MEMORIA_OK = "Download verified successfully";
    public static final String RESPOSTA_COMANDO_INSERIR_PROTECAO = "Read Out Protection has been set successfully";
    public static final String RESPOSTA_COMANDO_REMOVER_PROTECAO = "Error: Disabling memory Read Protection failed";
    public static final String RESPOSTA_COMANDO_PLACA_SEM_PROTECAO_ERRO = "Error: RDP level is set to 0, Read Unprotect command will not be executed";
    public static final String RESPOSTA_COMANDO_PLACA_COM_PROTECAO_ERRO = "Error: RDP level is set to 1 (0xBB), try using Read UnProtect (-rdu) command in order to remove the Read Out Protection";
    public static final String RESPOSTA_TIME_OUT = "Timeout error";
    public static final String RESPOSTA_NOME_ARQUIVO_ERRADO = "Wrong file path to be downloaded";
    public static final String RESPOSTA_COMANDO_ESCREVER_MEMORIA_ERRO = "Error: Download verification failed";
    /**
     * The part of the message after the port name, so it matches a failure on any port.
     */
    public static final String RESPOSTA_PORTA_COM_EM_USO = ", it may be used by another application or port name is invalid";
    public static final String RESPOSTA_INTERRUPCAO_ATUALIZACAO = "Update was broken by user";
    /**
     * Kept as separate fragments rather than one full message.
     */
    public static final String RESPOSTA_ERRO_EM_ARQUIVO = "Error: The file";
    public static final String ARQUIVO_INVALIDO = "is invalid";
    public static final String ARQUIVO_VAZIO = "is empty";

    // Comandos possíveis
    public static final byte ACK = 0x01;
    /**
     * Reply bytes for acknowledged and refused commands.
     */
    public static final byte NACK = 0x00;
    /**
     * Opcodes placed as the first byte of the frames built by the byte-frame methods.
     */
    public static final byte COMANDO_CONEXAO = (byte) 0xC1;
    public static final byte COMANDO_APAGAR_MEMORIA = (byte) 0xC2;
    public static final byte COMANDO_ENVIO_DE_PAGINA = (byte) 0xC3;
    public static final byte COMANDO_VERIFICAR_FLASH = (byte) 0xC4;
    public static final byte COMANDO_PLAY = (byte) 0xC5;
    public static final byte COMANDO_ENTRAR_BOOT = (byte) 0xC6;
    /**
     * Not sent as frame bytes by the builders here; ComandosST stores them in comandoAtual to mark
     * which command line it built.
     */
    public static final byte COMANDO_ESCREVER_MEMORIA = (byte) 0xB1;
    public static final byte COMANDO_PROTEGER_MEMORIA = (byte) 0xB2;

    /**
     * Byte-frame builders for the serial bootloader protocol.
     */
    public byte[] montarComandoConexao();

    public byte[] montarComandoApagarMemoria();

    public byte[] montarComandoEnvioDePagina(byte[] endereco, List<Byte> payload);

    public byte[] montarComandoPlay();

    public byte[] montarComandoVerificarFlash();

    /**
     * Command-line builders for external flashing tools; the returned string is a full command
     * line.
     */
    public String montarComandoEscreverNaMemoria(String porta, String arquivo, EnumEquipamentos produto);

    public String montarComandoRemoverProtecao(String porta, EnumEquipamentos produto);

    /**
     * Accessors for the operation code recorded by the builder or its caller.
     */
    public byte getComandoAtual();

    public void setComandoAtual(byte comandoAtual);

}
