/*
 * Keeps the parameters a device reports to the bootloader and cuts the loaded hex image into pages
 * to send, one page at a time. Setters store the raw bytes received, except the version and serial
 * setters, which turn them into text when called. The counter qtdPaginasEnviadas is the shared
 * state: getEndInicialCadaPag and getDadosParaEnviar both work out the current page from it,
 * incrementarQtdPaginasEnviadas moves it forward and reports progress, and zerarQtdPaginasEnviadas
 * sets it back to zero. The checksum, model check and info map read the image and the selected
 * product from the BootloaderDados singleton.
 */
package br.com.brisaro.protocoloBootloader.controles;

import br.com.brisaro.protocoloBootloader.ProtocoloBootloader;
import br.com.brisaro.protocoloBootloader.log.Logs;
import br.com.brisaro.protocoloBootloader.util.BootloaderDados;
import br.com.brisaro.protocoloBootloader.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ControlePic18 implements IControleProduto {

    /**
     * Two bytes received from the device; verificarModeloProduto compares them byte by byte with
     * the selected product's model code, and the info map shows them as a number.
     */
    private byte[] idProduto = new byte[2];
    private String versaoProduto;
    private String versaoHw;
    private byte codigoComandoExtra;
    private byte bytesPorEndereco;
    /**
     * Page size as two raw bytes; the page count, page address and page slice all turn it into a
     * long, so a zero here makes getQtdTotalPaginas throw an ArithmeticException on division.
     */
    private byte[] tamanhoPagina = new byte[2];
    /**
     * Four-byte start and end of the region to write; their difference divided by the page size
     * gives the page count.
     */
    private byte[] enderecoInicialGravacao = new byte[4];
    private byte[] enderecoFinalGravacao = new byte[4];
    private byte tipoDoBoot;
    private String numeroSerie;
    private byte[] reservado = new byte[2];
    private byte checksumFlash;
    /**
     * Pages sent so far; it picks the page that getEndInicialCadaPag and getDadosParaEnviar
     * return, so it has to be zeroed before a new transfer and advanced after each page.
     */
    private long qtdPaginasEnviadas = 0x00;

    /**
     * Used here only to reach the listener that gets progress updates.
     */
    private ProtocoloBootloader protocoloBootloader;

    public ControlePic18(ProtocoloBootloader protocoloBootloader) {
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
        // The version is formatted once, when it is set, so getVersaoProduto returns text, or
        // "0.0" when a byte is outside 0-9 and A-F.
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
        return Integer.parseInt(Util.getUtil().converteArrayDeBytesParaDecimal(tamanhoPagina));
    }

    @Override
    public void setTamanhoPagina(byte[] tamanhoPagina) {
        // Keeps the caller's array itself, not a copy, so later writes to that array change the
        // page size seen here.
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
        // The serial bytes become text here, and getNumeroSerie returns that stored text.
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

    @Override
    public void incrementarQtdPaginasEnviadas() {
        try {
            // The counter goes up before the listener is told, so the count it gets includes the
            // page just sent; the total it gets is getQtdTotalPaginas plus one.
            this.qtdPaginasEnviadas += 0x01L;
            this.protocoloBootloader.getBootloaderListener().statusEnvioDePagina(qtdPaginasEnviadas, (getQtdTotalPaginas() + 1));
        } catch (Exception ex) {
            // A failure in the listener or in working out the total is logged and swallowed, and
            // the counter keeps its new value.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            Logs.getLog().saveLog(ex);
        }
    }

    @Override
    public void zerarQtdPaginasEnviadas() {
        this.qtdPaginasEnviadas = 0x00;
    }

    @Override
    public long getQtdPaginasEnviadas() {
        return qtdPaginasEnviadas;
    }

    @Override
    public long getQtdTotalPaginas() {
        long endFinal = Util.getUtil().converterArrayDeBytesParaLong(this.enderecoFinalGravacao);
        long endInicial = Util.getUtil().converterArrayDeBytesParaLong(this.enderecoInicialGravacao);
        long tamanhoPag = Util.getUtil().converterArrayDeBytesParaLong(this.tamanhoPagina);
        // Integer division of the address span by the page size, passed through roundToUp; for
        // example start 0x0800, end 0x1000 and page 64 give 2048 / 64 = 32.
        return Util.getUtil().roundToUp((endFinal - endInicial) / tamanhoPag);
    }

    @Override
    public byte[] getEndInicialCadaPag() {
        long endInicial = Util.getUtil().converterArrayDeBytesParaLong(this.enderecoInicialGravacao);
        long tamanhoPag = Util.getUtil().converterArrayDeBytesParaLong(this.tamanhoPagina);
        // Start address plus one page size per page sent; for example start 0x1000, page 64 and 3
        // pages sent give 0x10C0.
        return Util.getUtil().converterLongEmArrayDeBytes(endInicial + (tamanhoPag * this.qtdPaginasEnviadas));
    }

    /**
     * Expects two or three ASCII bytes: major, minor and an optional beta digit. Hex letters are
     * written as decimal numbers, so '1','A','0' gives "1.10", and '2','3','5' gives "2.3b5".
     */
    @Override
    public String formataVersao(byte[] ver) {
        for (byte valor : ver) {
            // Only the uppercase letters A-F pass this check; lowercase letters or any other byte
            // give "0.0" for the whole version.
            if (!((valor >= 0x30 && valor <= 0x39) || (valor >= 0x41 && valor <= 0x46))) {
                return "0.0";
            }
        }

        // Each letter maps to its decimal value; modificou stops a position from being replaced
        // twice.
        final String[] letras = {"A=10", "B=11", "C=12", "D=13", "E=14", "F=15"};
        String v1 = String.valueOf((char) ver[0]);
        String v2 = String.valueOf((char) ver[1]);
        String v3 = null;
        if (ver.length == 3) {
            v3 = String.valueOf((char) ver[2]);
        }
        boolean[] modificou = {false, false, false};
        for (String letra : letras) {
            if (!modificou[0] && letra.startsWith(v1 + "=")) {
                v1 = letra.split("=")[1];
                modificou[0] = true;
            }
            if (!modificou[1] && letra.startsWith(v2 + "=")) {
                v2 = letra.split("=")[1];
                modificou[1] = true;
            }
            if (v3 != null && !modificou[2] && letra.startsWith(v3 + "=")) {
                v3 = letra.split("=")[1];
                modificou[2] = true;
            }

        }
        // The plain form built from the raw characters; a third byte of '0' means no beta, so no
        // "b" part is added.
        String versaoString = (char) Byte.toUnsignedInt(ver[0]) + ".";
        versaoString += (char) Byte.toUnsignedInt(ver[1]);

        if (ver.length == 3) {
            int versaoBeta = Byte.toUnsignedInt(ver[2]);
            if (versaoBeta != 0x30) {
                versaoString += "b" + (char) versaoBeta;
            }
        }

        // When any letter was turned into a number, the result is rebuilt piece by piece, and
        // pieces not turned into numbers are cut back out of versaoString at '.' and 'b'.
        if (modificou[0] || modificou[1] || modificou[2]) {
            String[] versaoFinal = new String[3];

            if (modificou[0]) {
                versaoFinal[0] = v1;
            } else {
                versaoFinal[0] = versaoString.split("\\.")[0];
            }

            if (modificou[1]) {
                versaoFinal[1] = v2;
            } else {
                versaoFinal[1] = versaoString.split("\\.")[1].split("b")[0];
            }

            if (modificou[2]) {
                versaoFinal[2] = v3;
            } else {
                if (ver.length == 3) {
                    if (ver[2] != 0x30) {
                        versaoFinal[2] = versaoString.split("\\.")[1].split("b")[1];
                    }
                }
            }

            if (versaoFinal[2] == null) {
                return versaoFinal[0] + "." + versaoFinal[1];
            } else {
                return versaoFinal[0] + "." + versaoFinal[1] + "b" + versaoFinal[2];
            }
        } else {
            return versaoString;
        }
    }

    @Override
    public List<Byte> getDadosParaEnviar(boolean ultimaPagina) {
        List<Byte> dadosParaEnviar;
        // Byte offset of the current page within the image; for example page size 64 and 2 pages
        // sent give offset 128, so the slice is [128, 192).
        long enderecoInicalCadaPag = Util.getUtil().converterArrayDeBytesParaLong(this.getEndInicialCadaPag()) - Util.getUtil().converterArrayDeBytesParaLong(this.enderecoInicialGravacao);
        long tamPagina = Util.getUtil().converterArrayDeBytesParaLong(this.tamanhoPagina);
        ArrayList<Byte> dados = BootloaderDados.getDados().getDadosArquivoHex();

        boolean enviaDados = false;

        if (!ultimaPagina) {
            // subList returns a view over the shared image list, not a copy.
            dadosParaEnviar = dados.subList((int) enderecoInicalCadaPag, (int) (enderecoInicalCadaPag + tamPagina));
        } else {
            // The last page takes every byte left to the end of the image, which may be fewer than
            // a full page.
            dadosParaEnviar = dados.subList((int) enderecoInicalCadaPag, dados.size());
        }

        // Pagina totalmente apagada (somente 0xFF) nao precisa ser enviada
        for (Iterator<Byte> it = dadosParaEnviar.iterator(); it.hasNext();) {
            Byte b = it.next();
            if (b != (byte) 0xFF) {
                enviaDados = true;
                break;
            }
        }

        if (enviaDados) {
            return dadosParaEnviar;
        } else {
            // Callers must handle null, which stands for a page they can skip.
            return null;
        }
    }

    @Override
    public byte getChecksumDoArquivoHex() {
        int checksumArquivoHex = 0x0000;
        ArrayList<Byte> dadosArquivoHex = BootloaderDados.getDados().getDadosArquivoHex();
        for (byte dado : dadosArquivoHex) {
            // XOR of every image byte; for example 0x12 then 0x34 gives 0x26, and an empty image
            // gives 0.
            checksumArquivoHex = (checksumArquivoHex ^ Byte.toUnsignedInt(dado)) & 0xFF;
        }
        return (byte) (checksumArquivoHex & 0xFF);
    }

    @Override
    public byte getChecksumFlash() {
        return this.checksumFlash;
    }

    @Override
    public void setChecksumFlash(byte checksumFlash) {
        this.checksumFlash = checksumFlash;
    }

    @Override
    public boolean verificarModeloProduto() {
        // Arrays.equals compares contents, so two equal arrays of the same length match even when
        // they are separate objects.
        return Arrays.equals(BootloaderDados.getDados().getProduto().getCodigoModelo(), getIdProduto());
    }

    @Override
    public Map<String, String> getMapaInformacoesDoProduto() {
        // LinkedHashMap keeps the order of insertion, so the entries come out in the order put
        // here.
        Map<String, String> hashMapDados = new LinkedHashMap<>();
        // Dados
        String produto = "Produto";
        String idDoProduto = "ID do Produto";
        String numSerie = "Número de Série";
        String versaoDoFirmware = "Versão do Firmware";
        String versaoDoHardware = "Versão do Hardware";
        String verificador = "Verificador";
        String bytePorEndereco = "Bytes por Endereço";
        String tamanhoDaPagina = "Tamanho da Página";
        String enderecoInicial = "Endereço Inicial";
        String enderecoFinal = "Endereço Final";
        String tipoBoot = "Tipo de Boot";

        hashMapDados.put(produto, BootloaderDados.getDados().getProduto().getNome());
        hashMapDados.put(idDoProduto, String.valueOf(Util.getUtil().converterArrayDeBytesParaLong(idProduto)));
        hashMapDados.put(numSerie, numeroSerie);
        hashMapDados.put(versaoDoFirmware, getVersaoProduto());
        hashMapDados.put(versaoDoHardware, getVersaoHw());
        hashMapDados.put(verificador, String.valueOf(getCodigoComandoExtra()));
        hashMapDados.put(bytePorEndereco, String.valueOf(getBytesPorEndereco()));
        hashMapDados.put(tamanhoDaPagina, String.valueOf(getTamanhoPagina()));
        // The hex text with its spaces removed, then "0x" in front.
        hashMapDados.put(enderecoInicial, "0x" + Util.getUtil().converterArrayBytesEmHex(getEnderecoInicialGravacao()).replaceAll(" ", ""));
        hashMapDados.put(enderecoFinal, "0x" + Util.getUtil().converterArrayBytesEmHex(getEnderecoFinalGravacao()).replaceAll(" ", ""));
        hashMapDados.put(tipoBoot, String.valueOf(getTipoDoBoot()));

        return hashMapDados;
    }
}
