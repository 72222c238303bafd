/*
 * Manages one flashing session for the LZ530: it holds the parameters read from the device, cuts
 * the loaded hex data into pages, and tracks how many pages have been handled. qtdPaginasEnviadas
 * is the shared cursor. getEndInicialCadaPag and getDadosParaEnviar both derive the current page
 * from it, and incrementarQtdPaginasEnviadas advances it and updates the progress bar. Pages made
 * only of 0xFF bytes are skipped: getDadosParaEnviar moves the cursor and issues the next send
 * command itself. After the last page it starts the step chosen by codigoComandoExtra. The file
 * checksum is an XOR over all hex bytes, logged next to the checksum reported by the device.
 */
package br.com.brisaro.bootloader.controller.dadosProduto;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.enums.EnumEstado;
import br.com.brisaro.bootloader.model.ServiceLocator;
import br.com.brisaro.bootloader.view.DadosProdutoView;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ControleLZ530 extends ControleService implements IControleProduto {

    /**
     * Model code read from the device; verificarModeloProduto compares it byte for byte with the
     * selected product's model code.
     */
    private byte[] idProduto = new byte[2];
    /**
     * Kept already formatted, because setVersaoProduto runs formatarVersao once when the raw bytes
     * arrive.
     */
    private String versaoProduto;
    private byte[] versaoHw = new byte[2];
    /**
     * Selects what getDadosParaEnviar does after the last page: 0, 1, 2 or 3, and any other value
     * does nothing.
     */
    private byte codigoComandoExtra;
    private byte bytesPorEndereco;
    /**
     * Page size in bytes, as raw bytes. It is converted to a number again on every use, so the
     * page arithmetic always follows the current setter value.
     */
    private byte[] tamanhoPagina = new byte[2];
    /**
     * Start and end of the write range. Their difference divided by the page size gives the page
     * count, and the start is the base for each page address.
     */
    private byte[] enderecoInicialGravacao = new byte[4];
    private byte[] enderecoFinalGravacao = new byte[4];
    private byte[] reservado = new byte[2];
    /**
     * Checksum reported by the device, stored through setChecksumFlash and only logged here for
     * comparison.
     */
    private byte checksumFlash;
    /**
     * Number of pages already sent or skipped. It is also the zero-based index of the next page,
     * and it must be reset with zerarQtdPaginasEnviadas before a new transfer.
     */
    private long qtdPaginasEnviadas = 0;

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
        // The raw bytes are not kept, so getVersaoProduto returns the display string and the
        // original bytes cannot be recovered from this object.
        this.versaoProduto = super.formatarVersao(versaoProduto);

    }

    @Override
    public byte[] getVersaoHw() {
        return versaoHw;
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
    public void setVersaoHw(byte[] versaoHw) {
        this.versaoHw = versaoHw;
    }

    @Override
    public int getTamanhoPagina() {
        // The bytes go through a decimal string and Integer.parseInt, so a conversion result that
        // is not a plain integer throws NumberFormatException to the caller.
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
    public byte[] getReservado() {
        return reservado;
    }

    @Override
    public void setReservado(byte[] reservado) {
        this.reservado = reservado;
    }

    @Override
    public void incrementarQtdPaginasEnviadas() {
        try {
            // The count is raised before the percentage is computed, so the bar shows completed
            // pages. For example, 3 of 16 pages gives 300 / 16 = 18 with integer division. If the
            // total is 0 the division throws; the exception is caught and logged, and the count
            // stays incremented.
            qtdPaginasEnviadas = (qtdPaginasEnviadas + 1);

            ServiceLocator.getControleBarraDeProgresso(false).
                    incrementarBarraDeStatus((int) ((qtdPaginasEnviadas * 100) / getQtdTotalPaginas()));
        } catch (Exception ex) {
            new GeradorLog(ex).salvarLog();
            Logger.getLogger(ControleLZ530.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void zerarQtdPaginasEnviadas() {
        // Must be called before a new transfer, or page addresses and offsets continue from the
        // previous session.
        qtdPaginasEnviadas = 0;
    }

    @Override
    public long getQtdPaginasEnviadas() {
        return qtdPaginasEnviadas;
    }

    @Override
    public long getQtdTotalPaginas() {

        // The address span divided by the page size, using long integer division, is passed to
        // roundToUp. For example, start 0x0000, end 0x1000 and page size 256 give 4096 / 256 = 16.
        // A page size of 0 throws ArithmeticException here.
        long enderecoFinal = Util.getUtil().converterArrayDeBytesParaLong(enderecoFinalGravacao);
        long enderecoInicial = Util.getUtil().converterArrayDeBytesParaLong(enderecoInicialGravacao);

        long tamanhoPagina = Util.getUtil().converterArrayDeBytesParaLong(this.tamanhoPagina);

        return Util.getUtil().roundToUp((enderecoFinal - enderecoInicial) / tamanhoPagina);
    }

    @Override
    public byte[] getEndInicialCadaPag() {
        long enderecoInicial = Util.getUtil().converterArrayDeBytesParaLong(enderecoInicialGravacao);

        long tamanhoPagina = Util.getUtil().converterArrayDeBytesParaLong(this.tamanhoPagina);

        // Address of the page at the current cursor. For example, start 0x0800, page size 64 and 3
        // pages done give 0x0800 + 192 = 0x08C0.
        return Util.getUtil().converterLongEmArrayDeBytes(enderecoInicial + (tamanhoPagina * qtdPaginasEnviadas));
    }

    @Override
    public List<Byte> getDadosParaEnviar(boolean ultimaPagina) {
        // Page address minus start address equals pageSize * qtdPaginasEnviadas, the offset into
        // the hex data list, which begins at the start address.
        long indiceInicial = Util.getUtil().converterArrayDeBytesParaLong(getEndInicialCadaPag())
                - Util.getUtil().converterArrayDeBytesParaLong(enderecoInicialGravacao);

        long tamanhoPagina = Util.getUtil().converterArrayDeBytesParaLong(this.tamanhoPagina);

        // The list belongs to ControlePrincipal, and the returned subList is a view backed by it,
        // so changing that list while a page is pending changes or invalidates the page.
        ArrayList<Byte> dadosArquivoHex = ControlePrincipal.getInstance().getDadosArquivoHex();

        List<Byte> listaBytes;
        boolean encontrouDado = false;

        if (!ultimaPagina) {
            // Callers pass false only when a full page remains. Otherwise subList throws
            // IndexOutOfBoundsException, which the catch list below does not cover.
            listaBytes = dadosArquivoHex.subList((int) indiceInicial, (int) (indiceInicial + tamanhoPagina));
        } else {
            // The last page takes everything from the offset to the end of the data, so it may be
            // shorter than a full page.
            listaBytes = dadosArquivoHex.subList((int) indiceInicial, dadosArquivoHex.size());
        }

        /*
        Verificar se tem algum dado diferente de 0xFF para enviar ao equipamento.
         */
        for (Byte byte1 : listaBytes) {
            // The Byte is unboxed and compared with -1, which is 0xFF as a signed byte, so the
            // page counts as blank only if every byte is 0xFF.
            if (byte1 != -1) {
                encontrouDado = true;
                break;
            }
        }

        if (encontrouDado) {
            // Only pages holding data are returned. The caller sends them and advances the cursor
            // itself.
            return listaBytes;
        }

        //Quando chegar aqui eh pq n achou nada para enviar, logo vai pular para a proxima pagina, se esta foi a ultima, ir para proximo passo
        try {
            // The blank page is counted as handled, which moves the cursor, the page address and
            // the progress bar to the next page.
            incrementarQtdPaginasEnviadas();

            // Still pages left: the next page is read by calling this method recursively, so a run
            // of blank pages is skipped one level per page before a send command is issued.
            if (getQtdTotalPaginas() > getQtdPaginasEnviadas()) {
                ServiceLocator.getGerenciadorDeComandos()
                        .getComandoEnvioDePagina(getEndInicialCadaPag(), getDadosParaEnviar(false));
            } else if (getQtdTotalPaginas() == getQtdPaginasEnviadas()) {
                // When the count equals the total, the page at that index is requested as the last
                // page, taking the rest of the hex data.
                ServiceLocator.getGerenciadorDeComandos()
                        .getComandoEnvioDePagina(getEndInicialCadaPag(), getDadosParaEnviar(true));
            } else {
                //A partir de agora comeca a executar os passos que serao executados pelo bootloader para gravar o arquivo
                switch (getCodigoComandoExtra()) {
                    //case 0 - Escreve na memoria
                    case NENHUMA_VERIFICACAO:
                        // Reached only once the count exceeds the total. Codes outside 0 to 3
                        // match no case, and the transfer then simply stops here.
                        ControlePrincipal.getInstance().configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                        break;
                    //case 1 - Pula para o start da aplicacao
                    case TRATAR_COMANDO_PLAY:
                        ServiceLocator.getGerenciadorDeComandos().getComandoPlay();
                        break;
                    //case 2 e 3 - Verificar CheckSum da memoria
                    case TRATAR_COMANDO_VERIFICAR_FLASH:
                    case TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                        ServiceLocator.getGerenciadorDeComandos().getComandoVerificarFlash();
                        break;
                }

            }
        } catch (IOException | ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InstantiationException | NoSuchMethodException | InvocationTargetException ex) {
            // Failures from the command layer are written to the log file and to the Java logger
            // and shown as an error state. The method then still returns null.
            new GeradorLog(ex).salvarLog();
            Logger.getLogger(ControleLZ530.class.getName()).log(Level.SEVERE, null, ex);
            ControlePrincipal.getInstance().configurarEstado(EnumEstado.ERRO);
        }

        // Null means this method already dealt with the blank page, by issuing the next command or
        // ending the transfer, so the caller must not send anything.
        return null;

    }

    @Override
    public byte getChecksumDoArquivoHex() {
        // XOR of every hex byte, masked to 0 to 255. For example, bytes 0x12 and 0x34 give 0x26,
        // and an empty list gives 0.
        int checkSum = 0x00;
        for (Byte b : ControlePrincipal.getInstance().getDadosArquivoHex()) {
            checkSum = (checkSum ^ Byte.toUnsignedInt(b)) & 0xFF;
        }

        // Both values are logged in unsigned decimal. The comparison between them is left to the
        // caller.
        GeradorLog.debugConsole("Checksum do arquivo hex: "
                + String.valueOf(Byte.toUnsignedInt((byte) checkSum)), false, this.getClass());

        GeradorLog.debugConsole("Checksum da memória do equipamento: "
                + String.valueOf(Byte.toUnsignedInt(checksumFlash)), false, this.getClass());

        return (byte) checkSum;

    }

    @Override
    public byte getChecksumFlash() {
        return checksumFlash;
    }

    @Override
    public void setChecksumFlash(byte checksumFlash) {
        this.checksumFlash = checksumFlash;
    }

    @Override
    public boolean verificarModeloProduto() {
        // Arrays.equals compares length and content, so a device ID of a different length never
        // matches.
        return Arrays.equals(ControlePrincipal.getInstance().getProduto().getCodigoModelo(), getIdProduto());
    }

    @Override
    public void mostrarInformacoesDoProduto() {
        // LinkedHashMap keeps insertion order, so the view lists the rows in the order of the put
        // calls below.
        Map<String, String> mapa = new LinkedHashMap<>();

        String produto, idProduto, versaoProduto, versaoHw, verificador, bytesPorEndereco, tamanhoPagina, enderecoInicial, enderecoFinal, idMemoria;
        // Only the labels depend on the language code; the values put below are the same for every
        // language.
        switch (Util.getUtil().getSigla_idioma()) {
            case "_pt":
                produto = "Produto";
                idProduto = "ID do Produto";
                versaoProduto = "Versão do Firmware";
                versaoHw = "Versão do Hardware";
                verificador = "Verificador";
                bytesPorEndereco = "Bytes por Endereço";
                tamanhoPagina = "Tamanho da Página";
                enderecoInicial = "Endereço Inicial";
                enderecoFinal = "Endereço Final";
                idMemoria = "Endereço ID na Memória";
                break;
            case "_en":
                produto = "Product";
                idProduto = "Product ID";
                versaoProduto = "Firmware Version";
                versaoHw = "Hardware Version";
                verificador = "Verifier";
                bytesPorEndereco = "Bytes per Address";
                tamanhoPagina = "Page Size";
                enderecoInicial = "Initial Address";
                enderecoFinal = "End Address";
                idMemoria = "Memory ID Address";
                break;
            case "_es":
                produto = "Producto";
                idProduto = "ID de Producto";
                versaoProduto = "Versión del Firmware";
                versaoHw = "Versión del hardware";
                verificador = "Verificador";
                bytesPorEndereco = "Bytes por Dirección";
                tamanhoPagina = "Tamaño de Página";
                enderecoInicial = "Dirección Inicial";
                enderecoFinal = "Dirección Final";
                idMemoria = "ID en la Memoria";
                break;
            // An unknown language code falls back to the English labels.
            default:
                produto = "Product";
                idProduto = "Product ID";
                versaoProduto = "Firmware Version";
                versaoHw = "Hardware Version";
                verificador = "Verifier";
                bytesPorEndereco = "Bytes per Address";
                tamanhoPagina = "Page Size";
                enderecoInicial = "Initial Address";
                enderecoFinal = "End Address";
                idMemoria = "Memory ID Address";
                break;
        }

        mapa.put(produto, ControlePrincipal.getInstance().getProduto().getNome());
        mapa.put(idProduto, String.valueOf(Util.getUtil().converterArrayDeBytesParaLong(getIdProduto())));
        mapa.put(versaoProduto, getVersaoProduto());
        // The hardware version is kept raw and formatted only here, unlike the firmware version,
        // which is formatted when set.
        mapa.put(versaoHw, formatarVersao(getVersaoHw()));
        mapa.put(verificador, String.valueOf(getCodigoComandoExtra()));
        mapa.put(bytesPorEndereco, String.valueOf(getBytesPorEndereco()));
        mapa.put(tamanhoPagina, String.valueOf(getTamanhoPagina()));
        // The hex text has its spaces removed and gets a 0x prefix, so four bytes show as one
        // number such as 0x00000800.
        mapa.put(enderecoInicial, "0x" + Util.getUtil().converterArrayBytesEmHex(getEnderecoInicialGravacao()).replaceAll(" ", ""));
        mapa.put(enderecoFinal, "0x" + Util.getUtil().converterArrayBytesEmHex(getEnderecoFinalGravacao()).replaceAll(" ", ""));

        // A new view is built on each call, with its own copy of the label-to-value map.
        new DadosProdutoView(mapa).setVisible(true);
    }

    @Override
    public byte getTipoDeBoot() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setTipoDeBoot(byte tipoDeBoot) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getNumeroSerie() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setNumeroSerie(byte[] numeroSerie) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
