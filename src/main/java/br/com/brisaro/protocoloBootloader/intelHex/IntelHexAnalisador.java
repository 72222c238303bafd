/*
 * Reads Intel HEX text line by line and turns each non-empty line into a Registro, acting on it as
 * soon as it is parsed. iniciarAnalise drives the loop. analisarLinha checks the leading colon,
 * the checksum and the length, then decodes the fields. processarRegistro then either passes data
 * bytes to the OuvinteDeDados with the current base address applied, or updates the shared base
 * and start-address state. Because extended-address records change the address of every data
 * record after them, the order of lines matters. An EOF record must come last: a line after it, or
 * no EOF at all, ends the parse with IntelHexException.
 */
package br.com.brisaro.protocoloBootloader.intelHex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Analisador de arquivos hexadecimais Intel.
 */
public class IntelHexAnalisador {

    private final BufferedReader leitor;
    /**
     * When null, data and EOF events are dropped, but the base address, start address and EOF flag
     * are still updated.
     */
    private OuvinteDeDados ouvinte = null;
    private final static int TAMANHO_MAXIMO = 16;
    /**
     * Set by an EOF record. While true, analisarLinha rejects any further line, and iniciarAnalise
     * requires it to be true once input ends.
     */
    private boolean eofEncontrado = false;
    /**
     * 1-based count of non-empty lines, used only in error messages; blank lines are not counted.
     */
    private int numeroLinha = 0;
    /**
     * Upper address bits from the latest EXT_LIN or EXT_SEG record, ORed into the 16-bit address
     * of every later DATA record.
     */
    private long enderecoBase = 0;
    /**
     * Start address from the latest START_LIN or START_SEG record, returned by getEnderecoInicial.
     */
    private long enderecoInicial = 0;

    /**
     *
     * @param leitor leitor com acesso a origem dos dados
     */
    public IntelHexAnalisador(Reader leitor) {
        // readLine needs a BufferedReader, so any other Reader is wrapped and an existing one is
        // used as is.
        this.leitor = leitor instanceof BufferedReader ? (BufferedReader) leitor : new BufferedReader(leitor);
    }

    /**
     *
     * @param arqStream acesso ao arquivo
     */
    public IntelHexAnalisador(InputStream arqStream) {
        this.leitor = new BufferedReader(new InputStreamReader(arqStream));
    }

    public void setOuvinteDeDados(OuvinteDeDados ouvinte) {
        this.ouvinte = ouvinte;
    }

    private Registro analisarLinha(String linha) throws IntelHexException {
        Registro reg = new Registro();
        if (eofEncontrado) {
            throw new IntelHexException("Há dado após eof (" + numeroLinha + ")");
        }
        if (!linha.startsWith(":")) {
            throw new IntelHexException("Registro inválido (" + numeroLinha + ")");
        }
        // Integer division drops the colon: ":0100000000FF" has 13 characters and gives 6 bytes
        // (01 00 00 00 00 FF).
        byte[] b = new byte[linha.length() / 2];
        int sum = 0;
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(linha.substring(2 * i + 1, 2 * i + 3), 16);
            // Every byte, the checksum included, is summed as unsigned; in the example 0x01 + 0xFF
            // = 0x100, whose low byte is zero.
            sum += b[i] & 0xFF;
        }
        if ((sum & 0xFF) != 0) {
            throw new IntelHexException("Checksum não é válido (" + numeroLinha + ")");
        }
        reg.tamanho = b[0] & 0xFF;
        // Five bytes frame the data (length, two address bytes, type, checksum), so a length of 1
        // needs 6 decoded bytes in all.
        if (reg.tamanho + 5 != b.length) {
            throw new IntelHexException("Tamanho do registro é inválido (" + numeroLinha + ")");
        }
        reg.dado = new byte[reg.tamanho];
        // Data starts at index 4, after the length, the two address bytes and the type.
        System.arraycopy(b, 4, reg.dado, 0, reg.tamanho);
        // Big-endian 16-bit offset: bytes 0x20 0x00 give 0x2000.
        reg.endereco = ((b[1] & 0xFF) << 8) + (b[2] & 0xFF);
        reg.tipo = TipoDeRegistro.getTipoRegistro(b[3] & 0xFF);
        // getTipoRegistro returns UNKNOWN for unlisted codes, so only the known types reach
        // processarRegistro.
        if (reg.tipo == TipoDeRegistro.UNKNOWN) {
            throw new IntelHexException("Tipo de registro não existe " + (b[3] & 0xFF) + " (" + numeroLinha + ")");
        }
        return reg;
    }

    private void processarRegistro(Registro reg) throws IntelHexException {
        // With enderecoBase 0x10000 and a record offset of 0x2000, addr is 0x12000.
        long addr = reg.endereco + enderecoBase;
        switch (reg.tipo) {
            case DATA:// Dado
                if (ouvinte != null) {
                    ouvinte.dado(addr, reg.dado);
                }
                break;
            case EOF:// Final do Arquivo
                if (ouvinte != null) {
                    ouvinte.eof();
                }
                // Set after the listener call, so any later line is rejected by analisarLinha.
                eofEncontrado = true;
                break;
            case EXT_LIN:// Linear
                if (reg.tamanho == 2) {
                    // Data 00 01 gives 0x0001, shifted left 16 bits to 0x10000.
                    enderecoBase = ((reg.dado[0] & 0xFF) << 8) + (reg.dado[1] & 0xFF);
                    enderecoBase = enderecoBase << 16;
                } else {
                    throw new IntelHexException("Registro EXT_LIN inválido (" + numeroLinha + ")");
                }
                break;
            case EXT_SEG:// segmentado
                if (reg.tamanho == 2) {
                    // Segment 0x1000 shifted left 4 bits gives a base of 0x10000.
                    enderecoBase = ((reg.dado[0] & 0xFF) << 8) + (reg.dado[1] & 0xFF);
                    enderecoBase = enderecoBase << 4;
                    break;
                } else {
                    throw new IntelHexException("Registro EXT_SEG inválido (" + numeroLinha + ")");
                }
            case START_LIN:
            {
                if (reg.tamanho == 4) {
                    enderecoInicial = 0;
                    // The four data bytes are folded big-endian: 00 00 01 00 gives 0x100.
                    for (byte b : reg.dado) {
                        enderecoInicial = enderecoInicial << 8;
                        enderecoInicial |= b & 0xFF;
                    }
                } else {
                    throw new IntelHexException("Registro START_LIN na linha #" + numeroLinha + " " + reg + " inválido");
                }
                break;
            }
            case START_SEG:
            {
                if (reg.tamanho == 4) {
                    enderecoInicial = 0;
                    // As in START_LIN, the four bytes form a single 32-bit value.
                    for (byte b : reg.dado) {
                        enderecoInicial = enderecoInicial << 8;
                        enderecoInicial |= b & 0xFF;
                    }
                } else {
                    throw new IntelHexException("Registro START_SEG na linha #" + numeroLinha + " " + reg + " inválido");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     *
     * @return endereço inicial
     */
    public long getEnderecoInicial() {
        return enderecoInicial;
    }

    /**
     * Inicia a análise
     */
    public void iniciarAnalise() throws IntelHexException, IOException {
        // State is reset before reading, but the reader continues from wherever it currently
        // stands.
        eofEncontrado = false;
        String linha;
        numeroLinha = 1;
        enderecoBase = 0;
        enderecoInicial = 0;
        while ((linha = leitor.readLine()) != null) {
            if (!linha.isEmpty()) {
                // Parsing and processing happen line by line, so listener events for earlier lines
                // are already delivered when a later line throws.
                processarRegistro(analisarLinha(linha));
                numeroLinha++;
            }
        }
        if (!eofEncontrado) {
            throw new IntelHexException("Nenhum byte eof encontrado no final do arquivo");
        }
    }
}
