package br.com.brisaro.bootloader.Util;

import java.awt.Color;

/**
 * Constantes e estados globais do Bootloader.
 */
public class UtilConstanteGlobal {

    /**
     * Nome do aplicativo, usado nos títulos das janelas.
     */
    public static final String NOME_APP = "Bootloader";

    /**
     * Amarelo usado nos destaques das telas.
     */
    public static final Color AMARARELO_JFL = new Color(248, 177, 1);

    /**
     * Versão do Java em execução.
     */
    public static final String VERSAO_DO_JAVA = System.getProperty("java.version");

    /**
     * Taxa serial escolhida pelo usuário; null usa a taxa do produto.
     */
    public static String taxaSerialGlobal = null;

    /**
     * Indica que o arquivo .hex possui endereço fora da faixa do produto.
     */
    public static boolean isErrorAddr = false;

    /**
     * Indica que o produto ST sem taxa de 115200 já teve a proteção removida.
     */
    public static boolean produtoSemTaxa115200Desprotegido = false;

    /**
     * Indica que a atualização corre pela biblioteca do protocolo de bootloader.
     */
    public static boolean BIBLIOTECA_PROTOCOLO_BOOTLOADER = false;

    private UtilConstanteGlobal() {
    }
}
