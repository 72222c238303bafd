/*
 * Keeps two process-wide objects created on demand: a command manager chosen from the currently
 * selected equipment, and a progress-bar controller. The command manager is built on the first
 * call to getGerenciadorDeComandos and cached after that. To change managers after the product
 * changes, call setNullEmGerenciadorDeComandos first and then call get again. The progress-bar
 * controller is replaced only when a caller asks for a new instance; otherwise the cached one is
 * returned.
 */
package br.com.brisaro.bootloader.model;

import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.controller.ControleBarraDeProgresso;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.GerenciadorDeComandosEspressif;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.GerenciadorDeComandosGenerico;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.GerenciadorDeComandosIRPET530SF;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.GerenciadorDeComandosLZ530;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.GerenciadorDeComandosPic18;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.GerenciadorDeComandosQC100;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.GerenciadorDeComandosST;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.GerenciadorDeComandosSTJFL;
import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.IGerenciadorDeComandos;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * Classe responsável por buscar instancias unicas.
 */
public class ServiceLocator {

    /**
     * volatile lets the unlocked first null check see a fully built manager that another thread
     * published inside the lock.
     */
    private static volatile IGerenciadorDeComandos uniqueInstance_GerenciadorDeComandos;
    /**
     * Guarded by the ServiceLocator class lock held by the synchronized static getter, which is a
     * different lock from the one guarding the command manager.
     */
    private static ControleBarraDeProgresso uniqueInstance_ControleBarraProgresso;

    /**
     * @return o gerenciador de comandos de acordo com o chip do produto. Caso
     * deseje-se trocar o gerenciador de comandos é necessário setar o objeto
     * uniqueInstance_GerenciadorDeComandos para Null
     */
    public static IGerenciadorDeComandos getGerenciadorDeComandos() throws IOException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // This fast path avoids taking the lock once a manager exists.
        if (uniqueInstance_GerenciadorDeComandos == null) {
            // The null check is repeated inside the lock so two threads cannot both build an
            // instance. The clear and test methods take the same lock, and the product is read
            // inside it, so the manager is built for the product selected at that time.
            synchronized (IGerenciadorDeComandos.class) {
                EnumEquipamentos produto = ControlePrincipal.getInstance().getProduto();
                // When no product is selected, nothing is built and null is returned; a later call
                // tries again.
                if (uniqueInstance_GerenciadorDeComandos == null && produto != null) {

                    try {
                        // The chip type is checked first, so every ST_JFL and ST_JFL_V2 product
                        // gets the same STJFL manager whatever the product is.
                        switch (produto.getTipoChip()) {
                            case ST:
                                uniqueInstance_GerenciadorDeComandos = new GerenciadorDeComandosST();
                                break;
                            case ESPRESSIF:
                                uniqueInstance_GerenciadorDeComandos = new GerenciadorDeComandosEspressif();
                                break;
                            case ST_JFL:
                            case ST_JFL_V2:
                                uniqueInstance_GerenciadorDeComandos = new GerenciadorDeComandosSTJFL();
                                break;
                            case PIC_18:
                                uniqueInstance_GerenciadorDeComandos = new GerenciadorDeComandosPic18();
                                break;
                            default:
                                // Only for chip types not matched above does the product itself
                                // decide. For example, QC_101 gets the QC100 manager, and any
                                // product not listed here falls back to the generic manager.
                                switch (produto) {
                                    case LZ_530_SF:
                                        uniqueInstance_GerenciadorDeComandos = new GerenciadorDeComandosLZ530();
                                        break;
                                    case QC_100:
                                    case QC_101:
                                        uniqueInstance_GerenciadorDeComandos = new GerenciadorDeComandosQC100();
                                        break;
                                    case IRPET_530_SF:
                                        uniqueInstance_GerenciadorDeComandos = new GerenciadorDeComandosIRPET530SF();
                                        break;
                                    default:
                                        uniqueInstance_GerenciadorDeComandos = new GerenciadorDeComandosGenerico();
                                        break;
                                }
                                break;
                        }

                    } catch (Exception e) {
                        // A failed construction is printed and logged but not rethrown, so the
                        // field stays null, the caller receives null, and the next call tries
                        // again.
                        e.printStackTrace(System.err);
                        new GeradorLog(e).salvarLog();
                    }
                }
            }
        }
        // The result can be null: no product is selected, or construction failed.
        return uniqueInstance_GerenciadorDeComandos;
    }

    public static void setNullEmGerenciadorDeComandos() {
        // Clears under the same lock used for creation, so a get running at the same time either
        // finishes first or sees null and rebuilds.
        synchronized (IGerenciadorDeComandos.class) {
            uniqueInstance_GerenciadorDeComandos = null;
        }
    }

    public static boolean isGerenciadorDeComandosNull() {
        // Reads under the lock so the answer is consistent with any clear or creation in progress.
        synchronized (IGerenciadorDeComandos.class) {
            return uniqueInstance_GerenciadorDeComandos == null;
        }
    }

    /**
     * With novaInstancia false, returns whatever is cached, which is null if no instance has ever
     * been requested with true.
     */
    public synchronized static ControleBarraDeProgresso getControleBarraDeProgresso(boolean novaInstancia) throws Exception {

        if (novaInstancia) {
            if (uniqueInstance_ControleBarraProgresso != null) {
                // Before being dropped, the old controller gets mostrarBarraDeProgresso with empty
                // text, zero and every flag false.
                uniqueInstance_ControleBarraProgresso.mostrarBarraDeProgresso("", false, 0, false, false, false);
            }
            // The empty braces create an anonymous subclass, so the stored object's runtime class
            // is not ControleBarraDeProgresso itself.
            uniqueInstance_ControleBarraProgresso = new ControleBarraDeProgresso() {
            };
        }

        return uniqueInstance_ControleBarraProgresso;
    }

}
