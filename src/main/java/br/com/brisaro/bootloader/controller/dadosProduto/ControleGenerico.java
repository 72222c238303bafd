/*
 * Holds the product parameters that a device's bootloader reports and turns them into page-by-page
 * slices of the firmware image for sending. The setters store the reported bytes. The
 * qtdPaginasEnviadas field is the shared page cursor: getEndInicialCadaPag and getDadosParaEnviar
 * both read it, so incrementarQtdPaginasEnviadas must run after each page and
 * zerarQtdPaginasEnviadas before a new transfer. Page data and the XOR checksum come from the hex
 * data held by ControlePrincipal, and the reported product ID is matched against the selected
 * product's model code.
 */
package br.com.brisaro.bootloader.controller.dadosProduto;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.model.ServiceLocator;
import br.com.brisaro.bootloader.view.DadosProdutoView;
import br.com.brisaro.protocoloBootloader.util.BootloaderDados;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ControleGenerico extends ControleService implements IControleProduto {

    private byte[] idProduto = new byte[2];
    private String versaoProduto;
    private byte[] versaoHw = new byte[2];
    private byte codigoComandoExtra;
    private byte bytesPorEndereco;
    private byte[] tamanhoPagina = new byte[2];
    private byte[] enderecoInicialGravacao = new byte[4];
    private byte[] enderecoFinalGravacao = new byte[4];
    private byte[] reservado = new byte[2];
    private byte checksumFlash;
    /**
     * Count of pages already sent. It starts at 0 and is the cursor that picks the next page's
     * address and its slice of hex data.
     */
    private long qtdPaginasEnviadas = 0;
    private byte tipoDeBoot;
    private String numeroSerie;

    @Override
    public byte[] getIdProduto() {
        return idProduto;
    }

    @Override
    public void setIdProduto(byte[] idProduto) {
        // Stores the given array itself, not a copy, so later changes by the caller show through
        // here; the other array setters behave the same way.
        this.idProduto = idProduto;
    }

    @Override
    public String getVersaoProduto() {
        return versaoProduto;
    }

    @Override
    public void setVersaoProduto(byte[] versaoProduto) {
        // Only the text returned by formatarVersao is kept; the raw version bytes are not stored.
        this.versaoProduto = formatarVersao(versaoProduto);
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
        // The two page-size bytes go through Util's decimal-string conversion and are then parsed;
        // if that text is not an integer, parseInt throws NumberFormatException.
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
    public byte getTipoDeBoot() {
        return tipoDeBoot;
    }

    @Override
    public void setTipoDeBoot(byte tipoDeBoot) {
        this.tipoDeBoot = tipoDeBoot;
    }

    @Override
    public String getNumeroSerie() {
        return numeroSerie;
    }

    @Override
    public void setNumeroSerie(byte[] numeroSerie) {
        // The bytes are converted once, when set, and the getter returns that stored decimal text.
        this.numeroSerie = Util.getUtil().converteArrayDeBytesParaDecimal(numeroSerie);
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
            // The counter is raised before the progress bar update, so it stays advanced even if
            // that update fails.
            qtdPaginasEnviadas++;
            // Progress is the percentage of total pages sent: 5 pages sent of 16 gives 500 / 16 =
            // 31. If the total is 0, the division throws ArithmeticException, which the catch
            // below only logs.
            ServiceLocator.getControleBarraDeProgresso(false)
                    .incrementarBarraDeStatus((int) ((100 * qtdPaginasEnviadas) / getQtdTotalPaginas()));
        } catch (Exception ex) {
            new GeradorLog(ex).salvarLog();
            Logger.getLogger(ControleGenerico.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void zerarQtdPaginasEnviadas() {
        qtdPaginasEnviadas = 0;
    }

    @Override
    public long getQtdPaginasEnviadas() {
        return qtdPaginasEnviadas;
    }

    @Override
    public long getQtdTotalPaginas() {
        long enderecoFinal = Util.getUtil().converterArrayDeBytesParaLong(enderecoFinalGravacao);

        long enderecoInicial = Util.getUtil().converterArrayDeBytesParaLong(enderecoInicialGravacao);

        long tamanho = Util.getUtil().converterArrayDeBytesParaLong(tamanhoPagina);

        // Page count comes from the address range: start 0x0000, end 0x1000 (4096) and page size
        // 256 give 4096 / 256 = 16. A page size of 0 throws ArithmeticException.
        return Util.getUtil().roundToUp((enderecoFinal - enderecoInicial) / tamanho);
    }

    @Override
    public byte[] getEndInicialCadaPag() {
        long enderecoInicial = Util.getUtil().converterArrayDeBytesParaLong(enderecoInicialGravacao);

        long tamanho = Util.getUtil().converterArrayDeBytesParaLong(tamanhoPagina);

        // Start address of the next page to send: start 0x1000, page size 256 and 3 pages sent
        // give 0x1000 + 768 = 0x1300.
        return Util.getUtil().converterLongEmArrayDeBytes(enderecoInicial + (tamanho * qtdPaginasEnviadas));
    }

    /**
     * Retorna uma lista com os dados a serem enviados, provenientes do arquivo
     * Intel HEX.
     *
     * @param ultimaPagina indica se a página atual é a última
     * @return os dados da página, ou null se todos os bytes forem 0xFF
     */
    @Override
    public List<Byte> getDadosParaEnviar(boolean ultimaPagina) {
        long deslocamento; //deslocamento ou offset
        // The offset equals page size times pages sent, so the hex list is indexed as if its first
        // element lies at enderecoInicialGravacao.
        deslocamento = Util.getUtil().converterArrayDeBytesParaLong(getEndInicialCadaPag())
                - Util.getUtil().converterArrayDeBytesParaLong(enderecoInicialGravacao);

        long tamanho = Util.getUtil().converterArrayDeBytesParaLong(tamanhoPagina);
        ArrayList dadosArquivoHex = ControlePrincipal.getInstance().getDadosArquivoHex();
        boolean encontrouDado = false;

        List lista;
        if (!ultimaPagina) { //se não é a última página a lista terá qtd de bytes do tamanho da página
            // subList returns a view over the hex list, not a copy. It throws
            // IndexOutOfBoundsException if offset plus page size runs past the list's end, so the
            // caller must pass true for the last, shorter page.
            lista = dadosArquivoHex.subList((int) deslocamento, (int) (deslocamento + tamanho));
        } else { //se for a última página a lista terá qtd de bytes igual a diferença entre fim do hex e o endereço inicial q estou 
            lista = dadosArquivoHex.subList((int) deslocamento, dadosArquivoHex.size());
        }

        //procuro por algum valor percorrendo a lista, pois caso não haja
        //nenhum valor, não devo enviar nada, mas o programa seguirá seu fluxo
        for (Byte dado : (List<Byte>) lista) {
            // An empty slice never sets encontrouDado, so it is treated like a page of only 0xFF
            // bytes.
            if (dado != -1) { //valor decimal -1 eh igual ao valor convertido em byte 0xFF
                encontrouDado = true;
                break;
            }
        }

        if (encontrouDado) {
            return lista;
        }

        return null;
    }

    @Override
    public byte getChecksumDoArquivoHex() {
        int checksum = 0x00;
        for (Byte dado : ControlePrincipal.getInstance().getDadosArquivoHex()) {
            // XOR of every byte, kept within 0..255: 0x12 followed by 0x34 gives 0x26, and an
            // empty hex list gives 0.
            checksum = (checksum ^ Byte.toUnsignedInt(dado)) & 0xFF;
        }
        GeradorLog.debugConsole("Checksum do arquivo hex: "
                + String.valueOf(Byte.toUnsignedInt((byte) checksum)),
                false, getClass());
        GeradorLog.debugConsole("Checksum da memória do equipamento: "
                + String.valueOf(Byte.toUnsignedInt(checksumFlash)), false, getClass());
        return (byte) checksum;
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
        // Compares array contents, so two distinct arrays holding the same bytes count as a match.
        return Arrays.equals(ControlePrincipal.getInstance().getProduto().getCodigoModelo(), getIdProduto());
    }

    @Override
    public void mostrarInformacoesDoProduto() {
        Map<String, String> mapaInfoDoProduto;

        mapaInfoDoProduto = BootloaderDados.getDados()
                .getControleProduto().getMapaInformacoesDoProduto();

        // Adds the chip type description under the key "Tipo de Boot" to the map obtained from
        // BootloaderDados, then shows that map in the product data window.
        mapaInfoDoProduto.put("Tipo de Boot", ControlePrincipal.getInstance()
                .getProduto().getTipoChip().getDescricao());

        new DadosProdutoView(mapaInfoDoProduto).setVisible(true);
    }

}
