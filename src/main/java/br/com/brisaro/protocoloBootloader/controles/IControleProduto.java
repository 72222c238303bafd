package br.com.brisaro.protocoloBootloader.controles;

import java.util.List;
import java.util.Map;

/**
 * Interface responsável por controlar os produtos a serem gravados
 * 
 */
public interface IControleProduto {

	// Flags utilizadas para definir as verificações extras nos fluxos principais do programa

	/** Flag utilizada quando nenhuma verificação extra é necessária. */
	final byte NENHUMA_VERIFICACAO = 0;

	/** Flag utilizada para tratar o comando de play. */
	final byte TRATAR_COMANDO_PLAY = 1;

	/** Flag utilizada para tratar o verificador de flash */
	final byte TRATAR_COMANDO_VERIFICAR_FLASH = 2;

	/** Flag utilizada para tratar o verificador de flash e play */
	final byte TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY = 3;

	/**
	 * The following accessors follow the order in which the product information fields are read.
	 */
	byte[] getIdProduto();

	void setIdProduto(byte[] idProduto);

	String getVersaoProduto();

	void setVersaoProduto(byte[] versaoProduto);

	String getVersaoHw();

	void setVersaoHw(byte[] versaoHw);

	byte getCodigoComandoExtra();

	void setCodigoComandoExtra(byte codigoComandoExtra);

	byte getBytesPorEndereco();

	void setBytesPorEndereco(byte bytesPorEndereco);

	int getTamanhoPagina();

	void setTamanhoPagina(byte[] tamanhoPagina);

	byte[] getEnderecoInicialGravacao();

	void setEnderecoInicialGravacao(byte[] enderecoInicialGravacao);

	byte[] getEnderecoFinalGravacao();

	void setEnderecoFinalGravacao(byte[] enderecoFinalGravacao);

	byte getTipoDoBoot();

	void setTipoDoBoot(byte tipoDoBoot);

	String getNumeroSerie();

	void setNumeroSerie(byte[] numeroSerie);

	byte[] getReservado();

	void setReservado(byte[] reservado);

	/**
	 * The page counter drives both the progress report and the address returned by
	 * getEndInicialCadaPag(), so it must be reset before each transfer.
	 */
	void incrementarQtdPaginasEnviadas();

	void zerarQtdPaginasEnviadas();

	long getQtdPaginasEnviadas();

	long getQtdTotalPaginas();

	/**
	 * This returns the address of the page about to be sent, based on how many pages have been
	 * sent so far.
	 */
	byte[] getEndInicialCadaPag();

	String formataVersao(byte[] ver);

	/**
	 * Returns null when the page holds only 0xFF bytes, so callers must check for null before
	 * sending.
	 */
	List<Byte> getDadosParaEnviar(boolean ultimaPagina);

	/**
	 * This is a one-byte XOR of all hex data, to be compared with getChecksumFlash().
	 */
	byte getChecksumDoArquivoHex();

	byte getChecksumFlash();

	void setChecksumFlash(byte checksumFlash);

	boolean verificarModeloProduto();

	Map<String, String> getMapaInformacoesDoProduto();

}
