/*
 * Error catalogue in which each constant pairs a numeric code with Portuguese, English and Spanish
 * text. getMensagem picks the text by language code and, for ERRO_CHK_ARQUIVO_EQUIPAMENTO only,
 * fills two %s slots from values stored earlier by formatMessage, so formatMessage must be called
 * first. The stored values live on the enum singleton, so every caller using the same constant
 * shares them and the last formatMessage call wins.
 */
package br.com.brisaro.protocoloBootloader.enums;

public enum Erro {

    /**
     * Codes run from 0 here to 22 at the end, one per constant in declaration order, with no gaps
     * or repeats.
     */
    SEM_CONEXAO_INTERNET(0, "Sem conexão com a internet",
            "No internet connection", "Sin conexión a Internet"),

    ERRO_COLETAR_DADOS_NUVEM(1, "Erro ao coletar dados da nuvem", "Error collecting data from the cloud", "Error al recoger datos de la nube"),

    COMANDO_INVALIDO(2, "Comando inválido", "Invalid command", "Comando inválido"),

    ARQUIVO_BAIXADO_INCORRETAMENTE(3, "Arquivo de atualização não foi baixado corretamente", "Update file was not downloaded correctly", "El archivo de actualización no se descargó correctamente"),

    ARQUIVO_BAIXADO_INCORRETAMENTE_VERIFICAR_CONEXAO(4, "Problema ao baixar arquivo. Verifique conexão", "Problem downloading file. Check connection", "Problema al descargar el archivo. Verifique la conexión"),

    MODELO_INCOMPATIVEL(5, "O equipamento conectado não é o mesmo equipamento que foi selecionado", "The connected equipment is not the same equipment that was selected", "El equipo conectado no es el mismo equipo que fue seleccionado"),

    EQUIPAMENTO_RESPONDENDO_INCORRETAMENTE(6, "Equipamento não está respondendo corretamente", "Equipment is not responding correctly", "El equipo no está respondiendo correctamente"),

    ERRO_APAGAR_MEMORIA(7, "Erro ao apagar memória", "Error erasing memory", "Error al borrar la memoria"),

    ERRO_ENVIAR_PAGINA(8, "Erro ao enviar página", "Error sending page", "Error al enviar la página"),

    ERRO_VERIFICACAO_COMANDO_NAO_RECONHECIDO(9, "Erro de verificação. Comando não reconhecido", "Verification error. Command not recognized", "Error de verificación. Comando no reconocido"),

    ERRO_COMANDO_PLAY(10, "Erro ao dar comando play", "Error giving play command", "Error al dar el comando play"),

    COMANDO_INEXISTENTE(11, "Comando inexistente", "Nonexistent command", "Comando inexistente"),

    ARQUIVO_DADOS_INVALIDOS(12, "Arquivo não possui dados válidos", "File does not have valid data", "El archivo no tiene datos válidos"),

    /**
     * The first %s takes the file checksum (dado[0]) and the second takes the equipment checksum
     * (dado[1]). All three texts end in CR LF, unlike every other message.
     */
    ERRO_CHK_ARQUIVO_EQUIPAMENTO(13, "Checksum arquivo %s e equipamento %s não batem\r\n",
            "Checksum file %s and equipment %s do not match\r\n", "Checksum archivo %s y equipo %s no coinciden\r\n"),

    ERRO_COMANDO_WRITE_MEMORY(14, "Houve um erro ao tratar comando COMANDO_WRITE_MEMORY",
            "There was an error handling command COMANDO_WRITE_MEMORY", "Hubo un error al manejar el comando COMANDO_WRITE_MEMORY"),

    ERRO_COMANDO_EXTEND_ERASE(15, "Houve um erro ao tratar comando COMANDO_EXTEND_ERASE",
            "There was an error handling command COMANDO_EXTEND_ERASE", "Hubo un error al manejar el comando COMANDO_EXTEND_ERASE"),

    ERRO_COMANDO_READOUT_PROTECT(16, "Houve um erro ao tratar comando COMANDO_READOUT_PROTECT",
            "There was an error handling command COMANDO_READOUT_PROTECT", "Hubo un error al manejar el comando COMANDO_READOUT_PROTECT"),

    ERRO_SUB_COMANDO_EXTEND_ERASE(17, "Houve um erro ao tratar comando SUB_COMANDO_EXTEND_ERASE",
            "There was an error handling command SUB_COMANDO_EXTEND_ERASE", "Hubo un error al manejar el comando SUB_COMANDO_EXTEND_ERASE"),

    ERRO_SUB_COMANDO_WRITE_MEMORY_1(18, "Houve um erro ao tratar comando SUB_COMANDO_WRITE_MEMORY_1",
            "There was an error handling command SUB_COMANDO_WRITE_MEMORY_1", "Hubo un error al manejar el comando SUB_COMANDO_WRITE_MEMORY_1"),

    ERRO_SUB_COMANDO_WRITE_MEMORY_2(19, "Houve um erro ao tratar comando SUB_COMANDO_WRITE_MEMORY_2",
            "There was an error handling command SUB_COMANDO_WRITE_MEMORY_2", "Hubo un error al manejar el comando SUB_COMANDO_WRITE_MEMORY_2"),

    ERRO_COMANDO_WRITE_OPTIONS_BYTE(20, "Houve um erro ao tratar comando COMANDO_WRITE_OPTIONS_BYTE",
            "There was an error handling command COMANDO_WRITE_OPTIONS_BYTE", "Hubo un error al manejar el comando COMANDO_WRITE_OPTIONS_BYTE"),

    ERRO_SUB_COMANDO_WRITE_OPTIONS_BYTE_1(21, "Houve um erro ao tratar comando SUB_COMANDO_WRITE_OPTIONS_BYTE_1",
            "There was an error handling command SUB_COMANDO_WRITE_OPTIONS_BYTE_1", "Hubo un error al manejar el comando SUB_COMANDO_WRITE_OPTIONS_BYTE_1"),

    ERRO_SUB_COMANDO_WRITE_OPTIONS_BYTE2(22, "Houve um erro ao tratar comando SUB_COMANDO_WRITE_OPTIONS_BYTE2",
            "There was an error handling command SUB_COMANDO_WRITE_OPTIONS_BYTE2", "Hubo un error al manejar el comando SUB_COMANDO_WRITE_OPTIONS_BYTE2"),
    ;

    private final int codigo;
    private final String mensagem;
    private final String mensagem_en;
    private final String mensagem_es;
    /**
     * Only getMensagem reads this, and only for ERRO_CHK_ARQUIVO_EQUIPAMENTO. It is not final
     * because formatMessage replaces it on each call.
     */
    private String[] dado;

    Erro(int codigo, String mensagem, String mensagem_en, String mensagem_es) {
        this.codigo = codigo;
        this.mensagem = mensagem;
        this.mensagem_en = mensagem_en;
        this.mensagem_es = mensagem_es;
    }

    public int getCodigo() {
        return codigo;
    }

    /**
     * A null idioma makes the String switch throw NullPointerException. The match is
     * case-sensitive, so "pt" and any unrecognised code such as "fr" or "EN" fall through to the
     * Portuguese text.
     */
    public String getMensagem(String idioma) {
        String msg;
        switch (idioma) {
            case "en":
                msg = mensagem_en;
                break;
            case "es":
                msg = mensagem_es;
                break;
            case "pt":
            default:
                msg = mensagem;
                break;

        }
        // Example: after formatMessage("1A2B", "3C4D"), getMensagem("en") returns "Checksum file
        // 1A2B and equipment 3C4D do not match\r\n". If formatMessage was never called on this
        // constant, dado is null and this throws NullPointerException. With fewer than two values
        // it throws ArrayIndexOutOfBoundsException, and any values past the second are ignored.
        switch (this) {
            case ERRO_CHK_ARQUIVO_EQUIPAMENTO:
                return String.format(msg, dado[0], dado[1]);
            default:
                return msg;
        }
    }

    /**
     * Keeps the varargs array itself. On any constant other than ERRO_CHK_ARQUIVO_EQUIPAMENTO the
     * values are stored but never read.
     */
    public void formatMessage(String... dado) {
        this.dado = dado;
    }
}
