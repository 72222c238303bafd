/*
 * Per-model parameter sets, each constant holding a page size, start and end address byte arrays,
 * two response lengths, a double-connection flag and an optional VetorOptionBytes entry. Produto
 * constants point to these through their configST field, and only the products tagged "ST" or
 * "STV2" do so. The values live on enum singletons. Each getter hands out the very array the
 * constant holds, and each setter changes the value for every holder of that constant for the rest
 * of the run.
 */
package br.com.brisaro.protocoloBootloader.enums;

public enum ConfigST {
    /**
     * Every entry shares the same page-size and start-address arrays, an ID response length of 5
     * and a false flag. Entries differ only in end address, in GET response length (14 for
     * QC5000POWER, 15 for all others) and in whether an option-bytes vector is set.
     */
    GENERICO(new byte[]{1, 0}, new byte[]{8, 0, 0, 0}, new byte[]{8, (byte) 255, (byte) 255, (byte) 255}, 15, 5, false, null),

    QC5000SYS(new byte[]{1, 0}, new byte[]{8, 0, 0, 0}, new byte[]{8, 0, 127, (byte) 255}, 15, 5, false, null),
    QC5000POWER(new byte[]{1, 0}, new byte[]{8, 0, 0, 0}, new byte[]{8, 0, 127, (byte) 255}, 14, 5, false, null),
    ASD400(new byte[]{1, 0}, new byte[]{8, 0, 0, 0}, new byte[]{8, 0, 59, (byte) 255}, 15, 5, false, null),
    ACESSUS_2000_ID(new byte[]{1, 0}, new byte[]{8, 0, 0, 0}, new byte[]{8, 0, 127, (byte) 255}, 15, 5, false, null),

    //STV2
    PEC_1300_C(new byte[]{1, 0}, new byte[]{8, 0, 0, 0}, new byte[]{8, 2, 0, 0}, 15, 5, false, VetorOptionBytes.G0Serie),
    /**
     * The entries from PEC_1300_C through PEC_1000 are the only ones that carry
     * VetorOptionBytes.G0Serie. Every other entry passes null, so a caller of getValorOptionBytes
     * can receive null.
     */
    PEC_1300_ID(new byte[]{1, 0}, new byte[]{8, 0, 0, 0}, new byte[]{8, 2, 0, 0}, 15, 5, false, VetorOptionBytes.G0Serie),
    PEC_1000_ID(new byte[]{1, 0}, new byte[]{8, 0, 0, 0}, new byte[]{8, 2, 0, 0}, 15, 5, false, VetorOptionBytes.G0Serie),
    /**
     * This is the one STV2 entry whose end address has 1 as its second byte, where the other STV2
     * entries have 2.
     */
    PLACA_16_RAMAIS_OPTYMUS_66(new byte[]{1, 0}, new byte[]{8, 0, 0, 0}, new byte[]{8, 1, 0, 0}, 15, 5, false, VetorOptionBytes.G0Serie),
    PEC_1300(new byte[]{1, 0}, new byte[]{8, 0, 0, 0}, new byte[]{8, 2, 0, 0}, 15, 5, false, VetorOptionBytes.G0Serie),
    PEC_1000(new byte[]{1, 0}, new byte[]{8, 0, 0, 0}, new byte[]{8, 2, 0, 0}, 15, 5, false, VetorOptionBytes.G0Serie),

    ;


    private byte[] tamanhoPagina;
    private byte[] enderecoInicial;
    private byte[] enderecoFinal;
    private int tamanhoGetResponse;
    private int tamanhoGetIdResponse;
    /**
     * This is false in every entry listed, so only setMandarComandoConexaoDuasVezes can turn it
     * on.
     */
    private boolean mandarComandoConexaoDuasVezes;
    private VetorOptionBytes valorOptionBytes;

    ConfigST(byte[] tamanhoPagina, byte[] enderecoInicial, byte[] enderecoFinal, int tamanhoGetResponse, int tamanhoGetIdResponse, boolean mandarComandoConexaoDuasVezes, VetorOptionBytes vetorOptionBytes) {
        this.tamanhoPagina = tamanhoPagina;
        this.enderecoInicial = enderecoInicial;
        this.enderecoFinal = enderecoFinal;
        this.tamanhoGetResponse = tamanhoGetResponse;
        this.tamanhoGetIdResponse = tamanhoGetIdResponse;
        this.mandarComandoConexaoDuasVezes = mandarComandoConexaoDuasVezes;
        this.valorOptionBytes = vetorOptionBytes;
    }

    public byte[] getTamanhoPagina() {
        return tamanhoPagina;
    }

    /**
     * Stores the caller's array reference with no copy or length check, so later writes to that
     * array show through this constant everywhere.
     */
    public void setTamanhoPagina(byte[] tamanhoPagina) {
        this.tamanhoPagina = tamanhoPagina;
    }

    public byte[] getEnderecoInicial() {
        return enderecoInicial;
    }

    public void setEnderecoInicial(byte[] enderecoInicial) {
        this.enderecoInicial = enderecoInicial;
    }

    public byte[] getEnderecoFinal() {
        return enderecoFinal;
    }

    public void setEnderecoFinal(byte[] enderecoFinal) {
        this.enderecoFinal = enderecoFinal;
    }

    public int getTamanhoGetResponse() {
        return tamanhoGetResponse;
    }

    public void setTamanhoGetResponse(int tamanhoGetResponse) {
        this.tamanhoGetResponse = tamanhoGetResponse;
    }

    public int getTamanhoGetIdResponse() {
        return tamanhoGetIdResponse;
    }

    public void setTamanhoGetIdResponse(int tamanhoGetIdResponse) {
        this.tamanhoGetIdResponse = tamanhoGetIdResponse;
    }

    public boolean getMandarComandoConexaoDuasVezes() {
        return mandarComandoConexaoDuasVezes;
    }

    public void setMandarComandoConexaoDuasVezes(boolean mandarComandoConexaoDuasVezes) {
        this.mandarComandoConexaoDuasVezes = mandarComandoConexaoDuasVezes;
    }

    public VetorOptionBytes getValorOptionBytes() {
        return valorOptionBytes;
    }

    public void setValorOptionBytes(VetorOptionBytes valorOptionBytes) {
        this.valorOptionBytes = valorOptionBytes;
    }
}
