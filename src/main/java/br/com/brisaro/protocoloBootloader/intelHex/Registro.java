/*
 * Holds one Intel HEX record's length, address, type and data bytes, and formats them as one
 * readable line.
 */
package br.com.brisaro.protocoloBootloader.intelHex;

/**
 * Registro do intel hex.
 *
 */
public class Registro {
    protected int tamanho;
    protected int endereco;
    protected TipoDeRegistro tipo;
    protected byte dado[];
    
    public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append(tipo);
        sb.append(" @");
        sb.append(String.format("0x%04X", endereco));
        sb.append(" [");
        for (byte c : dado) {
            sb.append(String.format("0x%02X", c));
            sb.append(" ");
        }
        // Remove o espaço final, se houver dados
        if (dado.length > 0) {
            sb.setLength(sb.length()-1);
        }
        sb.append("]");
        
        return sb.toString();
    }
    
}
