/*
 * Runs one flashing session for the QC100 from the parameters the device reports. It splits the
 * loaded hex data into pages of tamanhoPagina bytes, starting at enderecoInicialGravacao. The
 * counter qtdPaginasEnviadas is both the progress count and the index of the next page, shared by
 * getEndInicialCadaPag, getDadosParaEnviar and incrementarQtdPaginasEnviadas. Pages made only of
 * 0xFF bytes are skipped without sending. When pages run out, codigoComandoExtra chooses the
 * closing step, and the file checksum is an XOR over all hex bytes.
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

public class ControleQC100 extends ControleService implements IControleProduto {

    /**
     * Two-byte model code from the device, checked against the selected product in
     * verificarModeloProduto.
     */
    private byte[] idProduto = new byte[2];
    /**
     * Holds the formatted text produced by formatarVersao in the setter, not the raw bytes.
     */
    private String versaoProduto;
    private byte[] versaoHw = new byte[2];
    /**
     * Chooses the step after the last page: 0 marks memory written, 1 starts the application, 2
     * and 3 verify the flash; any other value does nothing.
     */
    private byte codigoComandoExtra;
    private byte bytesPorEndereco;
    /**
     * Raw page size bytes, converted on each use by getTamanhoPagina and by the page arithmetic.
     */
    private byte[] tamanhoPagina = new byte[2];
    /**
     * The write range. The span from start to end, divided by the page size, sets the number of
     * pages.
     */
    private byte[] enderecoInicialGravacao = new byte[4];
    private byte[] enderecoFinalGravacao = new byte[4];
    private byte[] reservado = new byte[2];
    /**
     * Device-side checksum, stored by setChecksumFlash and printed beside the file checksum.
     */
    private byte checksumFlash;
    /**
     * Pages sent or skipped so far, which is also the zero-based index of the next page. It must
     * be zeroed before each transfer.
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
        // Formatting happens once here, so getVersaoProduto returns display text and the raw bytes
        // are discarded.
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
        // The conversion yields a decimal string that is parsed to int. A non-numeric result
        // throws NumberFormatException.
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
    public void zerarQtdPaginasEnviadas() {
        // Without this call before a transfer, the next page address and data offset would
        // continue from the previous count.
        qtdPaginasEnviadas = 0;
    }

    @Override
    public long getQtdPaginasEnviadas() {
        return qtdPaginasEnviadas;
    }

    @Override
    public long getQtdTotalPaginas() {

        // The address span divided by the page size, using long integer division, goes through
        // roundToUp. For example, start 0x0000, end 0x2000 and page size 128 give 8192 / 128 = 64.
        // A page size of 0 throws ArithmeticException.
        long enderecoFinal = Util.getUtil().converterArrayDeBytesParaLong(enderecoFinalGravacao);
        long enderecoInicial = Util.getUtil().converterArrayDeBytesParaLong(enderecoInicialGravacao);

        long tamanhoPagina = Util.getUtil().converterArrayDeBytesParaLong(this.tamanhoPagina);

        return Util.getUtil().roundToUp((enderecoFinal - enderecoInicial) / tamanhoPagina);
    }

    @Override
    public byte[] getEndInicialCadaPag() {
        long enderecoInicial = Util.getUtil().converterArrayDeBytesParaLong(enderecoInicialGravacao);

        long tamanhoPagina = Util.getUtil().converterArrayDeBytesParaLong(this.tamanhoPagina);

        // For example, start 0x1000, page size 128 and 2 pages done give 0x1000 + 256 = 0x1100.
        return Util.getUtil().converterLongEmArrayDeBytes(enderecoInicial + (tamanhoPagina * qtdPaginasEnviadas));
    }

    @Override
    public List<Byte> getDadosParaEnviar(boolean ultimaPagina) {
        // The page address minus the start equals pageSize * qtdPaginasEnviadas, which is the
        // index into the hex data, since that list begins at the start address.
        long indiceInicial = Util.getUtil().converterArrayDeBytesParaLong(getEndInicialCadaPag())
                - Util.getUtil().converterArrayDeBytesParaLong(enderecoInicialGravacao);

        long tamanhoPagina = Util.getUtil().converterArrayDeBytesParaLong(this.tamanhoPagina);

        // The list is owned by ControlePrincipal, and subList returns a view of it, not a copy.
        ArrayList<Byte> dadosArquivoHex = ControlePrincipal.getInstance().getDadosArquivoHex();

        List<Byte> listaBytes;
        boolean encontrouDado = false;

        if (!ultimaPagina) {
            // A full page must remain when false is passed; otherwise subList throws
            // IndexOutOfBoundsException, which is not in the catch list below.
            listaBytes = dadosArquivoHex.subList((int) indiceInicial, (int) (indiceInicial + tamanhoPagina));
        } else {
            // The final page runs to the end of the data and can be shorter than tamanhoPagina.
            listaBytes = dadosArquivoHex.subList((int) indiceInicial, dadosArquivoHex.size());
        }

        /*
        Verificar se tem algum dado diferente de 0xFF para enviar ao equipamento.
         */
        for (Byte byte1 : listaBytes) {
            // Unboxed comparison with -1, which is 0xFF signed. A single other byte makes the page
            // worth sending.
            if (byte1 != -1) {
                encontrouDado = true;
                break;
            }
        }

        if (encontrouDado) {
            // The caller sends this page and then advances the counter itself.
            return listaBytes;
        }

        //Quando chegar aqui eh pq n achou nada para enviar, logo vai pular para a proxima pagina, se esta foi a ultima, ir para proximo passo
        try {
            // A blank page is counted as done, which also moves the progress bar and the page
            // address forward.
            incrementarQtdPaginasEnviadas();

            // The recursive call reads the following page. Consecutive blank pages are skipped by
            // nesting one call per page until one with data is found and a send command is built.
            if (getQtdTotalPaginas() > getQtdPaginasEnviadas()) {
                ServiceLocator.getGerenciadorDeComandos()
                        .getComandoEnvioDePagina(getEndInicialCadaPag(), getDadosParaEnviar(false));
            } else if (getQtdTotalPaginas() == getQtdPaginasEnviadas()) {
                // Equal counts mean the page at this index is requested as the last page, taking
                // the rest of the hex data.
                ServiceLocator.getGerenciadorDeComandos()
                        .getComandoEnvioDePagina(getEndInicialCadaPag(), getDadosParaEnviar(true));
            } else {
                //A partir de agora comeca a executar os passos que serao executados pelo bootloader para gravar o arquivo
                switch (getCodigoComandoExtra()) {
                    //case 0 - Escreve na memoria
                    case NENHUMA_VERIFICACAO:
                        // Reached only when the count is past the total. Codes other than 0 to 3
                        // leave the transfer with no further step.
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
            // Errors from building the commands are saved to the log file and the Java logger and
            // shown as an error state; null is still returned.
            new GeradorLog(ex).salvarLog();
            Logger.getLogger(ControleQC100.class.getName()).log(Level.SEVERE, null, ex);
            ControlePrincipal.getInstance().configurarEstado(EnumEstado.ERRO);
        }

        // Null tells the caller the blank page has already been handled here, so nothing should be
        // sent for it.
        return null;

    }

    @Override
    public byte getChecksumDoArquivoHex() {
        // Running XOR of every byte, kept within 0 to 255. For example, 0xFF and 0x0F give 0xF0,
        // and an empty list gives 0.
        int checkSum = 0x00;
        for (Byte b : ControlePrincipal.getInstance().getDadosArquivoHex()) {
            checkSum = (checkSum ^ Byte.toUnsignedInt(b)) & 0xFF;
        }

        // Both checksums print as unsigned decimals for comparison by the reader or the caller.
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
    public void incrementarQtdPaginasEnviadas() {
        try {
            // Incremented first, so the bar reflects finished pages. For example, 10 of 64 gives
            // 1000 / 64 = 15 with integer division.
            qtdPaginasEnviadas = (qtdPaginasEnviadas + 1);

            ServiceLocator.getControleBarraDeProgresso(false).
                    incrementarBarraDeStatus((int) ((qtdPaginasEnviadas * 100) / getQtdTotalPaginas()));
        } catch (Exception ex) {
            // A zero page total makes the division throw; it is caught and logged here, and the
            // counter keeps its new value.
            new GeradorLog(ex).salvarLog();
            Logger.getLogger(ControleQC100.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public boolean verificarModeloProduto() {
        // Both the length and each byte must match for the model to be accepted.
        return Arrays.equals(ControlePrincipal.getInstance().getProduto().getCodigoModelo(), getIdProduto());
    }

    @Override
    public void mostrarInformacoesDoProduto() {
        // Insertion order is kept, so rows appear in the view in the order put below.
        Map<String, String> mapa = new LinkedHashMap<>();

        String produto, idProduto, versaoProduto, versaoHw, verificador, bytesPorEndereco, tamanhoPagina, enderecoInicial, enderecoFinal, idMemoria;
        // The language code only picks label text. Unknown codes use the English labels in the
        // default branch.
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
        // The hardware version is formatted at display time, while the firmware version was
        // formatted when set.
        mapa.put(versaoHw, formatarVersao(getVersaoHw()));
        mapa.put(verificador, String.valueOf(getCodigoComandoExtra()));
        mapa.put(bytesPorEndereco, String.valueOf(getBytesPorEndereco()));
        mapa.put(tamanhoPagina, String.valueOf(getTamanhoPagina()));
        // Spaces are stripped from the hex text and 0x is prepended, showing the four-byte address
        // as one number.
        mapa.put(enderecoInicial, "0x" + Util.getUtil().converterArrayBytesEmHex(getEnderecoInicialGravacao()).replaceAll(" ", ""));
        mapa.put(enderecoFinal, "0x" + Util.getUtil().converterArrayBytesEmHex(getEnderecoFinalGravacao()).replaceAll(" ", ""));

        // Each call opens a new view built from this map.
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
