/*
 * Lists the two connection means, serial and CLI, each with a name, a baud rate and a route. The
 * rate is a mutable field that setBaudrate recomputes.
 */
package br.com.brisaro.bootloader.enums;

import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;

/**
 * Enum para trabalhar com os meios de comunicação possíveis
 *
 */
public enum EnumMeioDeComunicacao {

    SERIAL("Serial", 115200, "Direto"),
    CLI("Cli", 0, "Direto");

    private final String meioDeConexao;
    private int baudrate;
    private final String via;

    EnumMeioDeComunicacao(String meioDeConexao, int baudrate, String via) {
        this.meioDeConexao = meioDeConexao;
        this.baudrate = baudrate;
        this.via = via;
    }

    public final String getMeioDeConexao() {
        return meioDeConexao;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public String getVia() {
        return via;
    }

    /**
     * A non-null global rate takes priority over the equipment's rate, and a null equipment resets
     * the rate to 115200. Both strings go through Integer.parseInt, so non-numeric text throws
     * NumberFormatException. The new rate is shared by every user of the constant.
     */
    public int setBaudrate(EnumEquipamentos enumEquipamento) {
        if (enumEquipamento != null) {
            if (UtilConstanteGlobal.taxaSerialGlobal == null) {
                this.baudrate = Integer.parseInt(enumEquipamento.getTaxa());
            } else {
                this.baudrate = Integer.parseInt(UtilConstanteGlobal.taxaSerialGlobal);
            }
        } else {
            this.baudrate = 115200;
        }

        return this.baudrate;
    }
}
