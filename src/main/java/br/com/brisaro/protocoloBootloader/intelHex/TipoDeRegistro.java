/*
 * Maps Intel HEX record-type codes 0 to 5 to named constants, with UNKNOWN for any other code.
 */
package br.com.brisaro.protocoloBootloader.intelHex;

/**
 * Tipos de registros intel hex.
 *
 */
public enum TipoDeRegistro {
    DATA(0), 
    EOF(1), 
    EXT_SEG(2), 
    START_SEG(3), 
    EXT_LIN(4), 
    START_LIN(5),
    UNKNOWN(0xFF);

    int id = 0;

    TipoDeRegistro(int id) {
        this.id = id;
    }
    
    public int getId() {
        return id;
    }
   
    /**
     * Scans the constants in order, so an unmatched id such as 7 falls through to UNKNOWN.
     */
    public static TipoDeRegistro getTipoRegistro(int id) {
        for(TipoDeRegistro d: values()) {
            if(d.id == id) {
                return d;
            }
        }

        return UNKNOWN;
    }
}
