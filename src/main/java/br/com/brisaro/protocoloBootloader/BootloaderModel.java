package br.com.brisaro.protocoloBootloader;

import br.com.brisaro.protocoloBootloader.log.Logs;
import br.com.brisaro.protocoloBootloader.util.BootloaderDados;

/**
 * Holds one listener and shares it with BootloaderDados and Logs.
 */
public abstract class BootloaderModel {
 
    /**
     * @Brief Um registro de iteresse para a classe concreta que terá interesse nas informações
     */
    private BootloaderListener bootloaderListener; 
    
    /**
     * @Brief Método de registro de interesse para o ouvinte
     * @param bootloaderListener  classe concreta que terá interesse nas informações
     */
    public void registrarBootloaderListener(BootloaderListener bootloaderListener){
        // Only one listener is kept; registering again replaces the earlier one in this model,
        // BootloaderDados and Logs, and null clears all three.
        this.bootloaderListener = bootloaderListener;
        BootloaderDados.getDados().setBootloaderListener(this.bootloaderListener);
        Logs.getLog().setListerner(this.bootloaderListener);
    }
    
  
    /**
     * @return O registro onde a class concreta terá informações
     */
    public BootloaderListener getBootloaderListener(){
        return this.bootloaderListener;
    }
}
