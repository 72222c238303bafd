/*
 * Holds the identification and memory layout a device reports (product ID, firmware and hardware
 * versions, page size, start and end write addresses, serial number) and uses them to split the
 * loaded hex image into pages for sending. The counter qtdPaginasEnviadas ties the paging methods
 * together: getEndInicialCadaPag and getDadosParaEnviar both derive the current page from it, and
 * incrementarQtdPaginasEnviadas advances it and reports progress to the bootloader listener. Call
 * zerarQtdPaginasEnviadas before a new transfer so paging restarts at the initial address. It also
 * computes an XOR checksum of the image, checks the model code against the selected product and
 * builds an ordered map of the values for display.
 */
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

public class ControleGenerico implements IControleProduto {

    /**
     * Device-reported values; the arrays start at the sizes shown, but each setter replaces the
     * whole array.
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

    /**
     * Page cursor: the number of pages already sent, which fixes both the address and the data
     * slice of the next page.
     */
    private long qtdPaginasEnviadas = 0;
    
    private ProtocoloBootloader protocoloBootloader;
    
    public ControleGenerico(final ProtocoloBootloader protocoloBootloader) {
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
    public void setVersaoProduto(final byte[] versao) {
        // Versions are stored already formatted, so the getters return the text produced by
        // formataVersao.
        versaoProduto = formataVersao(versao);
    }

    @Override
    public String getVersaoHw() {
        return versaoHw;
    }

    @Override
    public void setVersaoHw(final byte[] versao) {
        versaoHw = formataVersao(versao);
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
        // Page size is read through a decimal string and parseInt here, while the paging methods
        // convert the same array with converterArrayDeBytesParaLong.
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
    public void setNumeroSerie(final byte[] numSerie) {
        numeroSerie = Util.getUtil().converterBytesParaNumSerial(numSerie);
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
    public void incrementarQtdPaginasEnviadas(){
        try {
            // The counter is incremented before notifying, so the listener receives 1 for the
            // first page; the total passed is getQtdTotalPaginas() + 1. An exception from the
            // listener or the total is logged and swallowed, and the counter stays incremented.
            this.qtdPaginasEnviadas = this.qtdPaginasEnviadas + 1;
            protocoloBootloader.getBootloaderListener().statusEnvioDePagina(qtdPaginasEnviadas, getQtdTotalPaginas() + 1);
        } catch (Exception ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            Logs.getLog().saveLog(ex);
        }
    }
    
    @Override
    public void zerarQtdPaginasEnviadas(){
        this.qtdPaginasEnviadas = 0;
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

        // Long integer division of the address span by the page size, then roundToUp; e.g. start
        // 0x08000000, end 0x08010000, page 0x400 gives 0x10000 / 0x400 = 64. A page size of zero
        // throws ArithmeticException.
        return Util.getUtil().roundToUp((endFinal - endInicial) / tamanhoPag);
    }

    @Override
    public byte[] getEndInicialCadaPag() {
        long endInicial = Util.getUtil().converterArrayDeBytesParaLong(this.enderecoInicialGravacao);
        long tamanhoPag = Util.getUtil().converterArrayDeBytesParaLong(this.tamanhoPagina);

        // Current page start = base + page size × pages sent; e.g. base 0x08000000, size 256, 3
        // pages sent gives 0x08000300.
        return Util.getUtil().converterLongEmArrayDeBytes(endInicial + (tamanhoPag * qtdPaginasEnviadas));
    }

    @Override
    public String formataVersao(final byte[] ver) {
        //Garantir que é versão valida
        for (byte valor : ver) {
            // Each byte must be ASCII '0'-'9' (48-57) or 'A'-'F' (65-70). Any other byte gives
            // "0.0". At least two bytes are required, because ver[0] and ver[1] are read
            // unconditionally.
            if (!((valor >= 48 && valor <= 57) || (valor >= 65 && valor <= 70))) {
                return "0.0";
            }
        }
        
        String[] letras =  {"A=10","B=11","C=12","D=13","E=14","F=15"};
        // Holds the character itself, so '1' stays "1" and only 'A' to 'F' match a table entry.
        String v1 = String.valueOf((char) ver[0]);
        String v2 = String.valueOf((char) ver[1]);
        String v3 = null;
        if (ver.length == 3){
            v3 = String.valueOf((char) ver[2]);
        }
        boolean modificou[] = {false,false,false};
        // Each position is matched against the table at most once, turning a letter A-F into its
        // value 10-15 as text.
        for (String letra : letras) {
            if (!modificou[0]){
                if (letra.startsWith(v1 + "=")){
                    v1 = letra.split("=")[1];
                    modificou[0] = true;
                }
            }
            if (!modificou[1]){
                if (letra.startsWith(v2 + "=")){
                    v2 = letra.split("=")[1];
                    modificou[1] = true;
                }
            }
            if (v3 != null && !modificou[2]){
                if (letra.startsWith(v3 + "=")){
                    v3 = letra.split("=")[1];
                    modificou[2] = true;
                }
            }
        }
        
        // Raw form "major.minor". A beta suffix "b" plus the third character is added only when a
        // third byte exists and is not '0' (48).
        String versaoString = (char)Byte.toUnsignedInt(ver[0])+"."+(char)Byte.toUnsignedInt(ver[1]);
        if (ver.length == 3){
            int versaoBeta = +Byte.toUnsignedInt(ver[2]);
            if (versaoBeta != 48){
                versaoString += "b"+(char)versaoBeta;
            }
        }
        
        // When any letter was converted, the result is rebuilt from converted and raw parts; e.g.
        // '1','A','0' gives "1.10", and '1','0','B' gives "1.0b11", while '2','3','1' has no
        // letters and returns "2.3b1" directly.
        if (modificou[0] || modificou[1] || modificou[2]){
            String[] versaoFinal = new String[3];
            if (modificou[0]){
                versaoFinal[0] = v1;
            }else{
                versaoFinal[0] = versaoString.split("\\.")[0];
            }
            if (modificou[1]){
                versaoFinal[1] = v2;
            }else{
                versaoFinal[1] = versaoString.split("\\.")[1].split("b")[0];
            }
            if (modificou[2]){
                versaoFinal[2] = v3;
            }else{
                if (ver.length == 3){
                    if (ver[2] != 48){
                        versaoFinal[2] = versaoString.split("\\.")[1].split("b")[1];
                    }
                }
            }

            if (versaoFinal[2] == null){
                return versaoFinal[0]+"."+versaoFinal[1];
            }else{
                return versaoFinal[0]+"."+versaoFinal[1]+"b"+versaoFinal[2];
            }
        }else{
            return versaoString;
        }
    }

    @Override
    public List<Byte> getDadosParaEnviar(final boolean ultimaPagina) {

        List<Byte> dadosParaEnviar;

        // Offset of the current page inside the hex data, i.e. page size × pages sent; with size
        // 256 and 3 sent it is 768, so the slice is [768, 1024).
        long enderecoInicalCadaPag = Util.getUtil().converterArrayDeBytesParaLong(getEndInicialCadaPag()) - Util.getUtil().converterArrayDeBytesParaLong(this.enderecoInicialGravacao);
        long tamPagina = Util.getUtil().converterArrayDeBytesParaLong(this.tamanhoPagina);
        ArrayList<Byte> dados = BootloaderDados.getDados().getDadosArquivoHex();

        boolean enviaDados = false;
        if (!ultimaPagina) {
            // subList is a view of the shared data list. A non-last page must end within the list,
            // or subList throws IndexOutOfBoundsException; the last page takes whatever remains.
            dadosParaEnviar = dados.subList((int) enderecoInicalCadaPag, (int) (enderecoInicalCadaPag + tamPagina));
        } else {
            dadosParaEnviar = dados.subList((int) enderecoInicalCadaPag, dados.size());
        }

        // Pagina composta apenas de 0xFF nao precisa ser enviada
        for (Byte b : dadosParaEnviar) {
            // The Byte is unboxed and compared as signed, so -1 is 0xFF.
            if (b != -1) {
                enviaDados = true;
                break;
            }
        }
        return enviaDados ? dadosParaEnviar : null;
    }

    @Override
    public byte getChecksumDoArquivoHex() {
        int checksumArquivoHex = 0;
        ArrayList<Byte> dadosArquivoHex = BootloaderDados.getDados().getDadosArquivoHex();

        for (byte dado : dadosArquivoHex) {
            // Running XOR of every image byte kept to 8 bits; e.g. 0x12 then 0x34 gives 0x26. An
            // empty image gives 0.
            checksumArquivoHex = (checksumArquivoHex ^ Byte.toUnsignedInt(dado)) & 0xFF;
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

    @Override
    public boolean verificarModeloProduto() {
        // Compares the model code with the device ID byte by byte, not by reference.
        return Arrays.equals(BootloaderDados.getDados().getProduto().getCodigoModelo(), this.getIdProduto());
    }

    @Override
    public Map<String, String> getMapaInformacoesDoProduto() {
        
        // LinkedHashMap keeps insertion order, so the entries come out in the order they are put
        // below.
        final Map<String, String> hashMapDados = new LinkedHashMap<>();
        final String produto = "Produto",
                idDoProduto = "ID do Produto",
                numSerie = "Número de Série",
                versaoDoFirmware = "Versão do Firmware",
                versaoDoHardware = "Versão do Hardware",
                verificador = "Verificador",
                bytePorEndereco = "Bytes por Endereço",
                tamanhoDaPagina = "Tamanho da Página",
                enderecoInicial = "Endereço Inicial",
                enderecoFinal = "Endereço Final",
                tipoBoot = "Tipo de Boot";

        hashMapDados.put(produto, BootloaderDados.getDados().getProduto().getNome());
        hashMapDados.put(idDoProduto, String.valueOf(Util.getUtil().converterArrayDeBytesParaLong(this.idProduto)));
        hashMapDados.put(numSerie, numeroSerie);
        hashMapDados.put(versaoDoFirmware, getVersaoProduto());
        hashMapDados.put(versaoDoHardware, getVersaoHw());
        hashMapDados.put(verificador, String.valueOf(getCodigoComandoExtra()));
        hashMapDados.put(bytePorEndereco, String.valueOf(getBytesPorEndereco()));
        hashMapDados.put(tamanhoDaPagina, String.valueOf(getTamanhoPagina()));
        // Addresses are shown as "0x" followed by the hex text with its spaces removed.
        hashMapDados.put(enderecoInicial, "0x" + Util.getUtil().converterArrayBytesEmHex(getEnderecoInicialGravacao()).replaceAll(" ", ""));
        hashMapDados.put(enderecoFinal, "0x" + Util.getUtil().converterArrayBytesEmHex(getEnderecoFinalGravacao()).replaceAll(" ", ""));
        hashMapDados.put(tipoBoot, String.valueOf(getTipoDoBoot()));

        return hashMapDados;
    }
    
}
