package br.com.brisaro.bootloader.arquivo;

import br.com.brisaro.bootloader.Util.Util;

import java.awt.HeadlessException;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton that turns a File into a target path and hands the bytes to the shared Arquivo
 * instance.
 */
public class ManipuladorDeArquivos {

    private Arquivo arquivos = Arquivo.getInstance();
    private static ManipuladorDeArquivos manipulador;

    private ManipuladorDeArquivos() {

    }

    /**
     * Double-checked lazy creation. The field is not volatile, and the lock is on Util.class, not
     * on this class.
     */
    public static ManipuladorDeArquivos getManipulador() {
        if (manipulador == null) {
            synchronized (Util.class) {
                if (manipulador == null) {
                    manipulador = new ManipuladorDeArquivos();
                }
            }
        }
        return manipulador;
    }

    public void salvaErroStackTrace(File arquivoDahora, byte[] dados) {
        try {
            // The name is tested with contains, not endsWith, so "a.xml.bak" is saved unchanged
            // while "erro" becomes "erro.xml".
            if (arquivoDahora.getName().contains(".xml")) {
                arquivos.salvaErroStackTrace(dados, arquivoDahora.getPath());
            } else {
                arquivos.salvaErroStackTrace(dados, arquivoDahora.getPath() + ".xml");
            }
        } catch (HeadlessException ex) {
            Logger.getLogger(ManipuladorDeArquivos.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
