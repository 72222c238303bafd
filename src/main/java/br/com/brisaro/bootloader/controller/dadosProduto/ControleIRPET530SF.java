/*
 * Holds the product parameters this device's bootloader reports and serves firmware pages from the
 * hex data in ControlePrincipal, stepping through them with the qtdPaginasEnviadas cursor. Unlike
 * a plain page provider, getDadosParaEnviar also drives the transfer when a page holds only 0xFF
 * bytes. In that case it counts the page as sent and itself asks the command manager for the next
 * page, or, once past the last page, for the finishing step chosen by codigoComandoExtra.
 * mostrarInformacoesDoProduto builds its own table of the stored values, with labels in the
 * configured language, for DadosProdutoView.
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

public class ControleIRPET530SF extends ControleService implements IControleProduto {

    /**
     * Reported product ID, compared byte by byte with the selected product's model code in
     * verificarModeloProduto.
     */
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
     * Count of pages already sent. It positions getEndInicialCadaPag and the slice in
     * getDadosParaEnviar, and the blank-page handling there also advances it.
     */
    private long qtdPaginasEnviadas = 0;

    @Override
    public byte[] getIdProduto() {
        return idProduto;
    }

    @Override
    public void setIdProduto(byte[] idProduto) {
        // Keeps the caller's array itself rather than a copy; the other array setters do the same.
        this.idProduto = idProduto;
    }

    @Override
    public String getVersaoProduto() {
        return versaoProduto;
    }

    @Override
    public void setVersaoProduto(byte[] versaoProduto) {
        // Only the formatted text is kept; the hardware version, by contrast, is formatted later
        // when shown.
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
        // The page-size bytes become decimal text through Util and are parsed to int; text that is
        // not a number makes parseInt throw NumberFormatException.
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
            // The count is raised first, so it stays advanced even when the progress update below
            // fails and is only logged.
            qtdPaginasEnviadas++;
            // Percentage of pages sent, in integer math: 6 of 16 gives 600 / 16 = 37. A total of 0
            // throws ArithmeticException, which the catch logs.
            ServiceLocator.getControleBarraDeProgresso(false)
                    .incrementarBarraDeStatus((int) ((100 * qtdPaginasEnviadas) / getQtdTotalPaginas()));
        } catch (Exception ex) {
            new GeradorLog(ex).salvarLog();
            Logger.getLogger(ControleIRPET530SF.class.getName()).log(Level.SEVERE, null, ex);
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

        // Total pages from the address span: 0x0000 to 0x1000 with 256-byte pages gives 4096 / 256
        // = 16.
        return Util.getUtil().roundToUp((enderecoFinal - enderecoInicial) / tamanho);
    }

    @Override
    public byte[] getEndInicialCadaPag() {
        long enderecoInicial = Util.getUtil().converterArrayDeBytesParaLong(enderecoInicialGravacao);
        long tamanho = Util.getUtil().converterArrayDeBytesParaLong(tamanhoPagina);

        // Start address of the next page: start 0x1000, page size 256 and 3 pages sent give 0x1000
        // + 768 = 0x1300.
        return Util.getUtil().converterLongEmArrayDeBytes(enderecoInicial + (tamanho * qtdPaginasEnviadas));
    }

    @Override
    public List<Byte> getDadosParaEnviar(boolean ultimaPagina) {
        List lista;
        long deslocamento;
        // Page size times pages sent, used as an index into the hex list, whose first element is
        // taken to sit at enderecoInicialGravacao.
        deslocamento = Util.getUtil().converterArrayDeBytesParaLong(getEndInicialCadaPag())
                - Util.getUtil().converterArrayDeBytesParaLong(enderecoInicialGravacao);
        long tamanho = Util.getUtil().converterArrayDeBytesParaLong(tamanhoPagina);
        ArrayList dadosArquivoHex = ControlePrincipal.getInstance().getDadosArquivoHex();
        boolean encontrouDado = false;

        //se não é a última página a lista terá qtd de bytes do tamanho da página
        if (!ultimaPagina) {
            // The view is backed by the hex list. Offset plus page size beyond the list's end
            // throws IndexOutOfBoundsException, which is why the last page uses the list size as
            // its end.
            lista = dadosArquivoHex.subList((int) deslocamento, (int) (deslocamento + tamanho));
        } else {
            /*se for a última página a lista terá qtd de bytes igual a diferença
             * entre fim do hex e o endereço inicial q estou*/
            lista = dadosArquivoHex.subList((int) deslocamento, dadosArquivoHex.size());
        }

        //procuro por algum valor percorrendo a lista, pois caso não haja
        //nenhum valor, não devo enviar nada, mas o programa seguirá seu fluxo
        for (Byte dado : (List<Byte>) lista) {
            // An empty slice leaves encontrouDado false and is handled like a blank page.
            if (dado != -1) { //valor decimal -1 eh igual ao valor convertido em byte 0xFF
                encontrouDado = true;
                break;
            }
        }

        if (encontrouDado) {
            // The returned slice is a live view of the hex list, and the caller sends it.
            return lista;
        }

        // A blank page is skipped. It is counted as sent, the next step is dispatched from here,
        // and null is returned below so the caller sends nothing for it.
        try {
            // Incrementing first moves getEndInicialCadaPag on to the following page and updates
            // the progress bar.
            incrementarQtdPaginasEnviadas();
            // With a total of 16: a count of 6 sends a full page, a count equal to 16 sends the
            // rest of the hex data from the offset to its end, and a count above 16 runs the
            // finishing step.
            if (getQtdTotalPaginas() > getQtdPaginasEnviadas()) {
                // The nested getDadosParaEnviar call repeats this same check, so a run of blank
                // pages is skipped through a chain of nested calls, one per page.
                ServiceLocator.getGerenciadorDeComandos().
                        getComandoEnvioDePagina(getEndInicialCadaPag(), getDadosParaEnviar(false));
            } else if (getQtdTotalPaginas() == getQtdPaginasEnviadas()) {
                ServiceLocator.getGerenciadorDeComandos().
                        getComandoEnvioDePagina(getEndInicialCadaPag(), getDadosParaEnviar(true));
            } else {
                // There is no default branch, so a code that matches none of the cases ends here
                // with no further command.
                switch (getCodigoComandoExtra()) {
                    // The state moves straight to ESCREVEU_MEMORIA without sending any command.
                    case NENHUMA_VERIFICACAO:
                        /*
                         * Nesse caso ele não verifica a memória flash e
                         * assume que o firmware foi gravado com sucesso.
                         */
                        ControlePrincipal.getInstance().configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
                        break;
                    case TRATAR_COMANDO_PLAY:
                        /*
                         * Nesse caso envia o comando do "botão Play" e
                         * assume que a gravação foi bem-sucedida.
                         */
                        ServiceLocator.getGerenciadorDeComandos().getComandoPlay();
                        break;
                    case TRATAR_COMANDO_VERIFICAR_FLASH:
                        /*
                         * Nesse caso ele envia o comando para verificar a
                         * memória flash.
                         */
                        ServiceLocator.getGerenciadorDeComandos().getComandoVerificarFlash();
                        break;
                    case TRATAR_COMANDO_VERIFICAR_FLASH_E_PLAY:
                        /*
                         * Tratada da mesma forma que a opção 2.
                         */
                        ServiceLocator.getGerenciadorDeComandos().getComandoVerificarFlash();
                        break;
                }
            }
        } catch (IOException | ClassNotFoundException | IllegalAccessException |
                IllegalArgumentException | InstantiationException | NoSuchMethodException |
                InvocationTargetException ex) {
            // Any of the listed failures from the command manager is logged and sets the state to
            // ERRO; the method still returns null.
            new GeradorLog(ex).salvarLog();
            Logger.getLogger(ControleIRPET530SF.class.getName()).log(Level.SEVERE, null, ex);
            ControlePrincipal.getInstance().configurarEstado(EnumEstado.ERRO);
        }

        return null;
    }

    @Override
    public byte getChecksumDoArquivoHex() {
        int checksum = 0x00;
        for (Byte dado : ControlePrincipal.getInstance().getDadosArquivoHex()) {
            // XOR of every byte of the hex data, kept within 0..255: 0x12 then 0x34 gives 0x26,
            // and an empty list gives 0.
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
        // Compares contents, so distinct arrays holding the same bytes are equal.
        return Arrays.equals(ControlePrincipal.getInstance().getProduto().getCodigoModelo(), getIdProduto());
    }

    @Override
    public void mostrarInformacoesDoProduto() {
        // LinkedHashMap keeps insertion order, so the window lists the rows in the order of the
        // put calls below.
        Map<String, String> mapa = new LinkedHashMap<>();

        String chaveProduto;
        String chaveIdProduto;
        String chaveVersaoFirmware;
        String chaveVersaoHardware;
        String chaveVerificador;
        String chaveBytesPorEndereco;
        String chaveTamanhoPagina;
        String chaveEnderecoInicial;
        String chaveEnderecoFinal;

        //rótulos conforme o idioma configurado
        switch (Util.getUtil().getSigla_idioma()) {
            case "_pt": {
                chaveProduto = "Produto";
                chaveIdProduto = "ID do Produto";
                chaveVersaoFirmware = "Versão do Firmware";
                chaveVersaoHardware = "Versão do Hardware";
                chaveVerificador = "Verificador";
                chaveBytesPorEndereco = "Bytes por Endereço";
                chaveTamanhoPagina = "Tamanho da Página";
                chaveEnderecoInicial = "Endereço Inicial";
                chaveEnderecoFinal = "Endereço Final";
                String chaveEnderecoIdMemoria = "Endereço ID na Memória";
                break;
            }
            case "_en": {
                chaveProduto = "Product";
                chaveIdProduto = "Product ID";
                chaveVersaoFirmware = "Firmware Version";
                chaveVersaoHardware = "Hardware Version";
                chaveVerificador = "Verifier";
                chaveBytesPorEndereco = "Bytes per Address";
                chaveTamanhoPagina = "Page Size";
                chaveEnderecoInicial = "Initial Address";
                chaveEnderecoFinal = "End Address";
                String chaveEnderecoIdMemoria = "Memory ID Address";
                break;
            }
            case "_es": {
                chaveProduto = "Producto";
                chaveIdProduto = "ID de Producto";
                chaveVersaoFirmware = "Versión del Firmware";
                chaveVersaoHardware = "Versión del hardware";
                chaveVerificador = "Verificador";
                chaveBytesPorEndereco = "Bytes por Dirección";
                chaveTamanhoPagina = "Tamaño de Página";
                chaveEnderecoInicial = "Dirección Inicial";
                chaveEnderecoFinal = "Dirección Final";
                String chaveEnderecoIdMemoria = "ID en la Memoria";
                break;
            }
            // Any language code other than "_pt", "_en" or "_es" lands here and gets the same
            // English labels as "_en".
            default: {
                chaveProduto = "Product";
                chaveIdProduto = "Product ID";
                chaveVersaoFirmware = "Firmware Version";
                chaveVersaoHardware = "Hardware Version";
                chaveVerificador = "Verifier";
                chaveBytesPorEndereco = "Bytes per Address";
                chaveTamanhoPagina = "Page Size";
                chaveEnderecoInicial = "Initial Address";
                chaveEnderecoFinal = "End Address";
                String chaveEnderecoIdMemoria = "Memory ID Address";
                break;
            }
        }

        mapa.put(chaveProduto, ControlePrincipal.getInstance().getProduto().getNome());
        // The ID bytes are turned into a number by Util and shown in decimal.
        mapa.put(chaveIdProduto, String.valueOf(Util.getUtil().converterArrayDeBytesParaLong(idProduto)));
        mapa.put(chaveVersaoFirmware, getVersaoProduto());
        // The hardware version is formatted here, at display time, with the same formatarVersao
        // used for the firmware version.
        mapa.put(chaveVersaoHardware, formatarVersao(getVersaoHw()));
        // Shows the extra command code as a signed decimal byte, the same value the switch in
        // getDadosParaEnviar tests.
        mapa.put(chaveVerificador, String.valueOf(getCodigoComandoExtra()));
        mapa.put(chaveBytesPorEndereco, String.valueOf(getBytesPorEndereco()));
        mapa.put(chaveTamanhoPagina, String.valueOf(getTamanhoPagina()));
        // Prefixes "0x" to the hex text of the address bytes with its spaces removed, so it reads
        // as a single number.
        mapa.put(chaveEnderecoInicial, "0x" + Util.getUtil()
                .converterArrayBytesEmHex(getEnderecoInicialGravacao()).replaceAll(" ", ""));
        mapa.put(chaveEnderecoFinal, "0x" + Util.getUtil()
                .converterArrayBytesEmHex(getEnderecoFinalGravacao()).replaceAll(" ", ""));

        // Opens the product data window with the labelled values collected above.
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
