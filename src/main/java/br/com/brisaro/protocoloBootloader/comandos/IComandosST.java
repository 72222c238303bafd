package br.com.brisaro.protocoloBootloader.comandos;

import java.util.List;

/**
 * Constants in an interface are implicitly public static final, so every implementor sees these
 * codes unqualified.
 */
public interface IComandosST {

    /**
     * Reply byte the device sends to accept a command or data block; NACK_ST is the refusal.
     */
    byte ACK_ST = 0x79; //121
    byte NACK_ST = 0x1F; //31
    byte COMANDO_START = 0x7F; //127
    byte COMANDO_GET = 0x00; //0
    byte COMANDO_GET_VERSION_AND_RDP_STATUS = 0x01; //1
    byte COMANDO_GET_ID = 0x02; //2
    byte COMANDO_READ_MEMORY = 0x11; //17
    byte COMANDO_GO = 0x21; //33
    byte COMANDO_WRITE_MEMORY = 0x31; //49
    byte COMANDO_ERASE = 0x43; //67
    byte COMANDO_EXTEND_ERASE = 0x44; //68
    byte COMANDO_WRITE_PROTECT = 0x63; //99
    byte COMANDO_WRITE_UNPROTECT = 0x73; //115
    /**
     * Codes above 0x7F need the cast because Java bytes are signed; the trailing comment gives the
     * unsigned value.
     */
    byte COMANDO_READOUT_PROTECT = (byte) 0x82; //130
    byte COMANDO_READOUT_UNPROTECT = (byte) 0x92; //146
    /**
     * The sub-command codes share the byte space with the command codes, so a new code must not
     * reuse any value listed here.
     */
    byte SUB_COMANDO_EXTEND_ERASE = (byte) 0xAA; //170
    byte SUB_COMANDO_WRITE_MEMORY_1 = (byte) 0xBB; //187
    byte SUB_COMANDO_WRITE_MEMORY_2 = (byte) 0xCC; //204
    byte COMANDO_WRITE_OPTIONS_BYTE = 0x33; //51
    byte SUB_COMANDO_WRITE_OPTIONS_BYTE_1 = (byte) 0xDD; //221
    byte SUB_COMANDO_WRITE_OPTIONS_BYTE_2 = (byte) 0xEE; //238
    byte SUB_COMANDO_WRITE_OPTIONS_BYTE_3 = (byte) 0xFF; //255

    /**
     * Comando Start: 0x7F
     * @return o comando necessário
     */
    byte[] montarComandoStart();

    /**
     * GET         = 0x00
     * @return o comando necessário
     */
    byte[] montarComandoGet();

    /**
     * GVR         = 0x01
     * @return o comando necessário
     */
    byte[] montarComandoGetVersionAndRdpStatus();

    /**
     * GET ID      = 0x02
     * @return o comando necessário
     */
    byte[] montarComandoGetId();

    /**
     * Read Memory = 0x11
     * @return o comando necessário
     */
    byte[] montarComandoReadMemory();

    /**
     * Go          = 0x21
     * @return o comando necessário
     */
    byte[] montarComandoGo();

    /**
     * Write Memory= 0x31
     * @return o comando necessário
     */
    byte[] montarComandoWriteMemory();

    /**
     * Erase       = 0x43
     * @return o comando necessário
     */
    byte[] montarComandoErase();

    /**
     * Extend Erase= 0x44
     * @return o comando necessário
     */
    byte[] montarComandoExtendErase();

    /**
     * Write Protect= 0x63
     * @return o comando necessário
     */
    byte[] montarComandoWriteProtect();

    /**
     * Write Unprotect= 0x73
     * @return o comando necessário
     */
    byte[] montarComandoWriteUnprotect();

    /**
     * Readout Protect= 0x82
     * @return o comando necessário
     */
    byte[] montarComandoReadoutProtect();

    /**
     * Readout Unprotect= 0x92
     * @return o comando necessário
     */
    byte[] montarComandoReadoutUnprotect();

    /**
     * Sub comando do Extend Erase
     * @return o comando necessário
     */
    byte[] montarSubComandoExtendErase(byte[] dados);

    /**
     * Primeiro sub comando do Write Memory
     * @return o comando necessário
     */
    byte[] montarSubComandoWriteMemory_1(byte[] dados);

    /**
     * Enviar a pagina para a gravação
     * @return o comando necessário
     */
    byte[] montarSubComandoWriteMemory_2(final int enderecoInicioPagina, List<Byte> dados);

    /**
     * Write Options Bytes = 0x33
     * @return o comando necessário
     */
    byte[] montarComandoWriteOptionsByte();

    /**
     * Primeiro sub comando do Write Options Bytes
     * @return o comando necessário
     */
    byte[] montarSubComandoWriteOptionsByte_1(byte[] dados);

    /**
     * Segundo sub comando do Write Options Bytes
     * @return o comando necessário
     */
    byte[] montarSubComandoWriteOptionsByte_2(byte[] dados);

}
