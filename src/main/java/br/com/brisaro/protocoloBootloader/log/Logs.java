/*
 * A process-wide singleton that forwards throwables to one registered BootloaderListener; until
 * setListerner is called, saveLog discards them.
 */
package br.com.brisaro.protocoloBootloader.log;

import br.com.brisaro.protocoloBootloader.BootloaderListener;

/**
 * Singleton.
 *
 */
public class Logs{
    private static Logs uniqueInstance = null;
    private BootloaderListener bootloaderListener;

    private Logs() {
    }
    
    /**
     * Synchronized so concurrent first calls still create just one instance.
     */
    public static synchronized Logs getLog(){
        if(uniqueInstance == null){
            uniqueInstance = new Logs();
        }
        
        return uniqueInstance;
    } 
    
    public void saveLog(Throwable throwable){
        if(bootloaderListener!=null){
            bootloaderListener.exception(throwable);
        }
    }
    
    /**
     * Replaces any earlier listener; passing null turns forwarding off again.
     */
    public void setListerner(BootloaderListener bootloaderListener){
        this.bootloaderListener = bootloaderListener;
    }
}
