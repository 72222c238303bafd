/*
 * Callback interface through which the bootloader code reports device data, outgoing command
 * bytes, page-send progress, success, errors and exceptions to the single listener that
 * BootloaderModel registers.
 */
package br.com.brisaro.protocoloBootloader;

import br.com.brisaro.protocoloBootloader.enums.Erro;

public interface BootloaderListener {
    public void atualizarDados( String ano,String mes,String dia,Boolean appVectorTable,Integer contagemBytesEnviados,Integer contagemTotalBytes,String status);
    public void enviarComando(byte[] dado);
    public void statusEnvioDePagina(long atual, long maximo);
    public void sucesso();
    public void erro(Erro erro);
    public void exception(Throwable exception);
}
