/*
 * Maps the type byte of an Intel HEX record to a named kind; getTipoRegistro scans the values in
 * order and returns UNKNOWN for any code not listed.
 */
package br.com.brisaro.bootloader.interpretadorArquivoHex;

public enum TipoDeRegistro {

    DATA(0x00),
    EOF(0x01),
    EXT_SEG(0x02),
    START_SEG(0x03),
    EXT_LIN(0x04),
    START_LIN(0x05),
    /**
     * A type byte of 0xFF also matches this entry and yields UNKNOWN, which the parser rejects.
     */
    UNKNOWN(0xFF);
    
    int id;
    
    TipoDeRegistro(int id){
        this.id = id;
    }
    
    /**
     * Id do registro.
     * 
     * @return id
     */
    public int getId(){
        return id;
    }
    
    /**
     * Procura o tipo de registro segundo o id.
     * 
     * @param id id
     * @return tipo de registro
     */
    public static TipoDeRegistro getTipoRegistro(int id){
        for(TipoDeRegistro r : TipoDeRegistro.values()){
            if(r.id == id){
                return r;
            }
        }
        return UNKNOWN;
    }
}
