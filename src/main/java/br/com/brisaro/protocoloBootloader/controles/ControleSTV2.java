package br.com.brisaro.protocoloBootloader.controles;

import br.com.brisaro.protocoloBootloader.ProtocoloBootloader;
import br.com.brisaro.protocoloBootloader.log.Logs;
import br.com.brisaro.protocoloBootloader.util.BootloaderDados;
import br.com.brisaro.protocoloBootloader.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Controla a leitura e a gravação do produto no protocolo ST V2
 * 
 */
public class ControleSTV2 implements IControleProduto {

	/**
	 * Field arrays start zeroed at their protocol sizes, and the setters swap in the caller's
	 * array by reference.
	 */
	private byte[] idProduto = new byte[2];
	private String versaoProduto;
	private String versaoHw;
	private byte codigoComandoExtra;
	private byte bytesPorEndereco;
	private byte[] tamanhoPagina = new byte[2];
	private byte[] enderecoInicialGravacao = new byte[4];
	private byte[] enderecoFinalGravacao = new byte[4];
	private byte tipoDoBoot;
	private String numeroSerie;
	private byte[] reservado = new byte[2];
	private byte checksumFlash;

	private long qtdPaginasEnviadas = 0;

	private ProtocoloBootloader protocoloBootloader;

	public ControleSTV2(ProtocoloBootloader protocoloBootloader) {
		this.protocoloBootloader = protocoloBootloader;
	}

	@Override
	public byte[] getIdProduto() {
		return idProduto;
	}

	@Override
	public void setIdProduto(byte[] idProduto) {
		this.idProduto = idProduto;
	}

	@Override
	public String getVersaoProduto() {
		return versaoProduto;
	}

	@Override
	public void setVersaoProduto(byte[] versaoProduto) {
		this.versaoProduto = formataVersao(versaoProduto);
	}

	@Override
	public String getVersaoHw() {
		return versaoHw;
	}

	@Override
	public void setVersaoHw(byte[] versaoHw) {
		this.versaoHw = formataVersao(versaoHw);
	}

	@Override
	public byte getCodigoComandoExtra() {
		return codigoComandoExtra;
	}

	@Override
	public void setCodigoComandoExtra(byte codigoComandoExtra) {
		this.codigoComandoExtra = codigoComandoExtra;
	}

	@Override
	public byte getBytesPorEndereco() {
		return bytesPorEndereco;
	}

	@Override
	public void setBytesPorEndereco(byte bytesPorEndereco) {
		this.bytesPorEndereco = bytesPorEndereco;
	}

	@Override
	public int getTamanhoPagina() {

		// The page size travels as two bytes and is parsed from its decimal text form into an int.
		return Integer.parseInt(Util.getUtil().converteArrayDeBytesParaDecimal(tamanhoPagina));
	}

	@Override
	public void setTamanhoPagina(byte[] tamanhoPagina) {
		this.tamanhoPagina = tamanhoPagina;
	}

	@Override
	public byte[] getEnderecoInicialGravacao() {
		return enderecoInicialGravacao;
	}

	@Override
	public void setEnderecoInicialGravacao(byte[] enderecoInicialGravacao) {
		this.enderecoInicialGravacao = enderecoInicialGravacao;
	}

	@Override
	public byte[] getEnderecoFinalGravacao() {
		return enderecoFinalGravacao;
	}

	@Override
	public void setEnderecoFinalGravacao(byte[] enderecoFinalGravacao) {
		this.enderecoFinalGravacao = enderecoFinalGravacao;
	}

	@Override
	public byte getTipoDoBoot() {
		return tipoDoBoot;
	}

	@Override
	public void setTipoDoBoot(byte tipoDoBoot) {
		this.tipoDoBoot = tipoDoBoot;
	}

	@Override
	public String getNumeroSerie() {
		return numeroSerie;
	}

	@Override
	public void setNumeroSerie(byte[] numeroSerie) {
		this.numeroSerie = Util.getUtil().converterBytesParaNumSerial(numeroSerie);
	}

	@Override
	public byte[] getReservado() {
		return reservado;
	}

	@Override
	public void setReservado(byte[] reservado) {
		this.reservado = reservado;
	}

	/**
	 * Incrementa a quantidade de páginas enviadas e informa o andamento ao
	 * listener do bootloader
	 */
	@Override
	public void incrementarQtdPaginasEnviadas() {
		try {
			// The counter goes up before reporting, so the first page reports 1 rather than 0.
			qtdPaginasEnviadas++;

			// The total shown to the listener is one more than getQtdTotalPaginas().
			protocoloBootloader.getBootloaderListener().statusEnvioDePagina(qtdPaginasEnviadas,
					getQtdTotalPaginas() + 1);

		} catch (Exception ex) {
			// Failures are only logged, never rethrown, so a listener error does not stop the page
			// transfer.
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
			Logs.getLog().saveLog(ex);
		}
	}

	/**
	 * Zera a quantidade de paginas enviadas
	 */
	@Override
	public void zerarQtdPaginasEnviadas() {
		qtdPaginasEnviadas = 0;
	}

	@Override
	public long getQtdPaginasEnviadas() {
		return qtdPaginasEnviadas;
	}

	/**
	 * A partir dos endereços de gravação e do tamanho da página, realiza o calculo
	 * para saber qual é a quantidade de páginas que deverão ser enviadas ao produto
	 *
	 * @return - quantidade de páginas
	 */
	@Override
	public long getQtdTotalPaginas() {

		// All three values are taken as unsigned byte arrays converted to long.
		long endFinal = Util.getUtil().converterArrayDeBytesParaLong(enderecoFinalGravacao);
		long endInicial = Util.getUtil().converterArrayDeBytesParaLong(enderecoInicialGravacao);
		long tamanhoPag = Util.getUtil().converterArrayDeBytesParaLong(tamanhoPagina);

		// Long division truncates before roundToUp sees the value: for example (0x1080 - 0x0000) /
		// 0x100 gives 16, not 17. A zero page size throws ArithmeticException.
		return Util.getUtil().roundToUp((endFinal - endInicial) / tamanhoPag);
	}

	/**
	 * Gera o endereço para ser gravado a cada página, onde temos como dados de
	 * entrada o Endereço Inicial e o tamanho da página
	 *
	 * @return - endereço inicial da página em um array de byte
	 */
	@Override
	public byte[] getEndInicialCadaPag() {
		// The result depends on qtdPaginasEnviadas, so it must be read before incrementing for the
		// current page.
		long endInicial = Util.getUtil().converterArrayDeBytesParaLong(enderecoInicialGravacao);
		long tamanhoPag = Util.getUtil().converterArrayDeBytesParaLong(tamanhoPagina);

		// With start 0x0800, page 0x100 and 3 pages sent, this gives 0x0B00.
		return Util.getUtil().converterLongEmArrayDeBytes(endInicial + (tamanhoPag * qtdPaginasEnviadas));
	}

	@Override
	public String formataVersao(byte[] ver) {
		// Verifica se o valor está entre os caracteres numéricos ou entre as letras de A
		// até F.
		for (byte valor : ver) {
			// Any byte outside '0'-'9' and 'A'-'F' makes the whole version "0.0". The array also
			// needs at least two bytes, or the reads below fail.
			if (valor < '0' || valor > '9') {
				if (valor < 'A' || valor > 'F') {
					return "0.0";
				}
			}
		}

		String[] letras = new String[] { "A=10", "B=11", "C=12", "D=13", "E=14", "F=15" };
		// These hold the character itself; for example '1' (0x31) gives "1" and 'A' gives "A".
		String v1 = String.valueOf((char) ver[0]);
		String v2 = String.valueOf((char) ver[1]);
		String v3 = null;
		if (ver.length == 3) {
			v3 = String.valueOf((char) ver[2]);
		}

		// Indica quais partes da versão foram substituídas pelo valor decimal.
		boolean[] modificou = new boolean[] { false, false, false };

		// Verifica se há algum A, B, C, D, E ou F e, se houver, substitui pelo valor
		// decimal correspondente.
		for (String letra : letras) {
			if (!modificou[0]) { // Evita substituir novamente um valor já convertido.
				// Only the letter before "=" is compared, so a digit never matches an entry.
				if (letra.startsWith(v1 + "=")) {
					v1 = letra.split("=")[1];
					modificou[0] = true;
				}
			}
			if (!modificou[1]) {
				if (letra.startsWith(v2 + "=")) {
					v2 = letra.split("=")[1];
					modificou[1] = true;
				}
			}
			if (v3 != null) {
				if (!modificou[2]) {
					if (letra.startsWith(v3 + "=")) {
						v3 = letra.split("=")[1];
						modificou[2] = true;
					}
				}
			}
		}

		// Monta a versão a partir dos caracteres ASCII recebidos, acrescentando a
		// versão beta quando o terceiro byte for diferente de '0'.
		String versaoString = (char) Byte.toUnsignedInt(ver[0]) + "." + (char) Byte.toUnsignedInt(ver[1]);
		if (ver.length == 3) {
			int versaoBeta = Byte.toUnsignedInt(ver[2]);
			// A third byte equal to '0' means no beta: {'1','2','0'} gives "1.2", while
			// {'1','2','3'} gives "1.2b3".
			if (versaoBeta != '0') {
				versaoString = versaoString + "b" + (char) versaoBeta;
			}
		}

		// Se nenhuma parte foi modificada, retorna a versão montada.
		if (!modificou[0] && !modificou[1] && !modificou[2]) {
			return versaoString;
		}

		// Monta o vetor versaoFinal que é composto por três partes: versão principal,
		// versão secundária e versão beta. Cada parte usa o valor convertido, quando
		// houver, ou o valor da versão montada.
		String[] versaoFinal = new String[3];
		if (modificou[0]) {
			versaoFinal[0] = v1;
		} else {
			versaoFinal[0] = versaoString.split("\\.")[0];
		}
		if (modificou[1]) {
			versaoFinal[1] = v2;
		} else {
			// The text after the dot is split on "b" so that a beta suffix is dropped from the
			// minor part.
			versaoFinal[1] = versaoString.split("\\.")[1].split("b")[0];
		}
		if (modificou[2]) {
			versaoFinal[2] = v3;
		} else if (ver.length == 3) {
			// With no beta marker, versaoFinal[2] stays null, and the result has only two parts.
			if (ver[2] != '0') {
				versaoFinal[2] = versaoString.split("\\.")[1].split("b")[1];
			}
		}

		if (versaoFinal[2] == null) {
			return versaoFinal[0] + "." + versaoFinal[1];
		}
		return versaoFinal[0] + "." + versaoFinal[1] + "b" + versaoFinal[2];
	}

	/**
	 * Gera a sublista das informaçoes em ArrayList de um arquivo Hex com base em seu
	 * estado
	 *
	 * @param ultimaPagina - estado que se encontra a página para ser enviada
	 *
	 * @return - a lista de dados da página, ou null se todos os bytes forem 0xFF
	 */
	@Override
	public List<Byte> getDadosParaEnviar(boolean ultimaPagina) {
		// This is the offset inside the hex data, not the absolute address; for example page 3 of
		// 0x100 bytes starts at index 0x300.
		long enderecoInicalCadaPag = Util.getUtil().converterArrayDeBytesParaLong(getEndInicialCadaPag())
				- Util.getUtil().converterArrayDeBytesParaLong(enderecoInicialGravacao);
		long tamPagina = Util.getUtil().converterArrayDeBytesParaLong(tamanhoPagina);

		ArrayList<Byte> dados = BootloaderDados.getDados().getDadosArquivoHex();

		boolean enviaDados = false;

		List<Byte> dadosParaEnviar;

		if (!ultimaPagina) {

			// subList is a view backed by the shared hex data list, not a copy. The code throws
			// IndexOutOfBoundsException if the page runs past the data, so only the last page may
			// be short.
			dadosParaEnviar = dados.subList((int) enderecoInicalCadaPag, (int) (enderecoInicalCadaPag + tamPagina));

		} else {

			// Retorna os dados do endereço inicial da página até o fim do arquivo
			dadosParaEnviar = dados.subList((int) enderecoInicalCadaPag, dados.size());
		}

		// Verifica se a lista a ser enviada contém algum byte diferente de 0xFF.
		for (Byte b : dadosParaEnviar) {
			// A page of only 0xFF bytes (erased flash), or an empty page, is reported as null so
			// the caller can skip it.
			if (b != (byte) 0xFF) {
				enviaDados = true;
				break;
			}
		}

		// Se a lista for composta apenas por 0xFF, não será enviado a pagina.
		if (enviaDados) {
			return dadosParaEnviar;
		} else {
			return null;
		}
	}

	/**
	 * Realiza o cálculo do Checksum (XOR de todos os bytes) do arquivo Hex
	 *
	 * @return checksumArquivoHex -- Checksum em um byte.
	 */
	@Override
	public byte getChecksumDoArquivoHex() {
		int checksumArquivoHex = 0;

		ArrayList<Byte> dadosArquivoHex = BootloaderDados.getDados().getDadosArquivoHex();

		for (byte dado : dadosArquivoHex) {
			// This is a running XOR over unsigned bytes: 0x12 then 0x34 gives 0x26. Empty data
			// gives 0.
			checksumArquivoHex = (checksumArquivoHex ^ Byte.toUnsignedInt(dado)) & 0xff;
		}
		return (byte) checksumArquivoHex;
	}

	@Override
	public byte getChecksumFlash() {
		return checksumFlash;
	}

	@Override
	public void setChecksumFlash(byte checksumFlash) {
		this.checksumFlash = checksumFlash;
	}

	/**
	 * Verifica se o modelo do produto escolhido é o mesmo informado pelo produto.
	 *
	 * @return true (Se for o mesmo), false (se for diferente)
	 */
	@Override
	public boolean verificarModeloProduto() {
		// Arrays.equals compares contents, and is also true when both arrays are null.
		return Arrays.equals(BootloaderDados.getDados().getProduto().getCodigoModelo(), getIdProduto());
	}

	@Override
	public Map<String, String> getMapaInformacoesDoProduto() {
		// LinkedHashMap keeps insertion order, so the entries appear in the order they are put
		// below.
		Map<String, String> hashMapDados = new LinkedHashMap<String, String>();

		// ----------------- Strings ------------------ //

		final String produto = "Produto";
		final String idDoProduto = "ID do Produto";
		final String numSerie = "Número de Série";
		final String versaoDoFirmware = "Versão do Firmware";
		final String versaoDoHardware = "Versão do Hardware";
		final String verificador = "Verificador";
		final String bytePorEndereco = "Bytes por Endereço";
		final String tamanhoDaPagina = "Tamanho da Página";
		final String enderecoInicial = "Endereço Inicial";
		final String enderecoFinal = "Endereço Final";
		final String tipoBoot = "Tipo de Boot";

		hashMapDados.put(produto, BootloaderDados.getDados().getProduto().getNome());
		// The ID bytes are shown as one unsigned number.
		hashMapDados.put(idDoProduto, String.valueOf(Util.getUtil().converterArrayDeBytesParaLong(idProduto)));
		hashMapDados.put(numSerie, numeroSerie);
		hashMapDados.put(versaoDoFirmware, getVersaoProduto());
		hashMapDados.put(versaoDoHardware, getVersaoHw());
		hashMapDados.put(verificador, String.valueOf(getCodigoComandoExtra()));
		hashMapDados.put(bytePorEndereco, String.valueOf(getBytesPorEndereco()));
		hashMapDados.put(tamanhoDaPagina, String.valueOf(getTamanhoPagina()));
		// Spaces from the hex conversion are removed, so the address appears as a single value
		// such as 0x00000800.
		hashMapDados.put(enderecoInicial, "0x"
				+ Util.getUtil().converterArrayBytesEmHex(getEnderecoInicialGravacao()).replaceAll(" ", ""));
		hashMapDados.put(enderecoFinal, "0x"
				+ Util.getUtil().converterArrayBytesEmHex(getEnderecoFinalGravacao()).replaceAll(" ", ""));
		hashMapDados.put(tipoBoot, String.valueOf(getTipoDoBoot()));

		return hashMapDados;
	}

}
