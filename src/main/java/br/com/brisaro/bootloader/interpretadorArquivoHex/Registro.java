/*
 * Holds one decoded Intel HEX line (data length, 16-bit offset, record type and data bytes),
 * filled by IntelHexAnalisador.
 */
package br.com.brisaro.bootloader.interpretadorArquivoHex;

public class Registro {

    protected int tamanho;
    protected int endereco;
    protected TipoDeRegistro tipo;
    protected byte[] dado;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(tipo);
        sb.append(" @");
        sb.append(String.format("0x%04X", endereco));
        sb.append(" [");
        for (byte b : dado) {
            sb.append(String.format("0x%02X", b));
            sb.append(" ");
        }
        // Remove o espaço final, se houver dados
        if (dado.length > 0) {
            sb.setLength(sb.length() - 1);
        }
        sb.append("]");
        return sb.toString();
    }
}
