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
    private static volatile ManipuladorDeArquivos manipulador;

    private ManipuladorDeArquivos() {

    }

    /**
     * Double-checked lazy creation on a volatile field. The lock is on Util.class, not on this
     * class.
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
            // A name that does not end in ".xml", such as "erro" or "a.xml.bak", gets ".xml" added.
            if (arquivoDahora.getName().endsWith(".xml")) {
                arquivos.salvaErroStackTrace(dados, arquivoDahora.getPath());
            } else {
                arquivos.salvaErroStackTrace(dados, arquivoDahora.getPath() + ".xml");
            }
        } catch (HeadlessException ex) {
            Logger.getLogger(ManipuladorDeArquivos.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
