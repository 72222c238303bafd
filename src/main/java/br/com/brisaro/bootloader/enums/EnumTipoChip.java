/*
 * Lists microcontroller vendor and family types and maps a text description back to its constant.
 */
package br.com.brisaro.bootloader.enums;

/**
 * Enum para trabalhar com os tipos de fabricantes de microcontroladores
 *
 */
public enum EnumTipoChip {
    ST("ST"),
    MICROCHIP("Microchip"),
    ATMEL("Atmel"),
    ESPRESSIF("Espressif"),
    ST_JFL("ST_JFL"),
    ST_JFL_V2("ST_JFL_V2"),
    PIC_18("PIC_18");

    private final String descricao;

    EnumTipoChip(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Performs a case-insensitive linear search. For example, "microchip" returns MICROCHIP, while
     * an unknown or null description returns null.
     */
    public static EnumTipoChip getTipoChipByDescricao(String descricao) {
        EnumTipoChip[] ts = EnumTipoChip.values();
        for (EnumTipoChip t : ts) {
            if (t.getDescricao().equalsIgnoreCase(descricao)) {
                return t;
            }
        }
        return null;
    }
}
