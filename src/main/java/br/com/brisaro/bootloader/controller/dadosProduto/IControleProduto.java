/*
 * Declares the product data a bootloader controller keeps: identity, product and hardware version,
 * serial number, flash write range, page size, boot type and checksums, plus a counter of pages
 * sent against a page total. Setters mostly take raw byte arrays, while getVersaoProduto,
 * getNumeroSerie and getTamanhoPagina return converted String or int values, so each
 * implementation does that conversion.
 */
package br.com.brisaro.bootloader.controller.dadosProduto;

import java.util.List;

public interface IControleProduto {

    /**
     * Codes for the extra command; value 3 equals 1 and 2 combined as bits, pairing flash
     * verification with play.
     */
    byte NENHUMA_VERIFICACAO = 0;
    byte TRATAR_COMANDO_PLAY = 1;
    byte TRATAR_COMANDO_VERIFICAR_FLASH = 2;
    byte TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY = 3;

    byte[] getIdProduto();

    void setIdProduto(byte[] idProduto);

    String getVersaoProduto();

    void setVersaoProduto(byte[] versaoProduto);

    byte[] getVersaoHw();

    byte getCodigoComandoExtra();

    void setCodigoComandoExtra(byte codigoComandoExtra);

    byte getBytesPorEndereco();

    void setBytesPorEndereco(byte bytesPorEndereco);

    void setVersaoHw(byte[] versaoHw);

    int getTamanhoPagina();

    void setTamanhoPagina(byte[] tamanhoPagina);

    byte[] getEnderecoInicialGravacao();

    void setEnderecoInicialGravacao(byte[] enderecoInicialGravacao);

    byte[] getEnderecoFinalGravacao();

    void setEnderecoFinalGravacao(byte[] enderecoFinalGravacao);

    byte getTipoDeBoot();

    void setTipoDeBoot(byte tipoDeBoot);

    String getNumeroSerie();

    void setNumeroSerie(byte[] numeroSerie);

    byte[] getReservado();

    void setReservado(byte[] reservado);

    /**
     * Page counter that getQtdPaginasEnviadas reads; zerarQtdPaginasEnviadas is its counterpart.
     */
    void incrementarQtdPaginasEnviadas();

    void zerarQtdPaginasEnviadas();

    long getQtdPaginasEnviadas();

    long getQtdTotalPaginas();

    byte[] getEndInicialCadaPag();

    List<Byte> getDadosParaEnviar(boolean b);

    byte getChecksumDoArquivoHex();

    byte getChecksumFlash();

    void setChecksumFlash(byte checksumFlash);

    boolean verificarModeloProduto();

    void mostrarInformacoesDoProduto();


}
