/*
 * Holds one shared communication medium for the process and switches it between a serial medium
 * and a CLI medium. Each medium is built by reflection from a class name that the enum supplies. A
 * second field keeps the medium that was active before a switch to CLI, so a later switch back can
 * reuse it instead of building another. Port listing, opening and sending go to the current
 * medium, while closing the port goes through the saved copy.
 */
package br.com.brisaro.bootloader.model.comunicacao.gerenciador;

import br.com.brisaro.bootloader.enums.EnumMeioDeComunicacao;
import br.com.brisaro.bootloader.model.comunicacao.meio.Cli;
import br.com.brisaro.bootloader.model.comunicacao.meio.IMeioComunicacao;
import br.com.brisaro.bootloader.model.comunicacao.meio.Serial;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class CamadaFisica {

    /**
     * The current medium. Callers read this field directly, so it must already be set by
     * atualizarCamadaFisica before anyone uses it.
     */
    public IMeioComunicacao meioDeComunicacao = null;
    /**
     * The first build points this at the same object as meioDeComunicacao. A switch to CLI keeps
     * the previous medium here.
     */
    public IMeioComunicacao copiaMeioDeComunicacaoSerial = null;
    /**
     * Compared by identity with the requested enum, so asking again for the active medium changes
     * nothing.
     */
    protected EnumMeioDeComunicacao enumMeioDeComunicacao;

    private static CamadaFisica uniqueInstance_CamadaFisica;

    /**
     * Lazy singleton: the lock is taken only while no instance exists yet.
     */
    public static CamadaFisica getCamadaFisica() {

        if (uniqueInstance_CamadaFisica == null) {
            synchronized (CamadaFisica.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (uniqueInstance_CamadaFisica == null) {
                                        uniqueInstance_CamadaFisica = new CamadaFisica();
                }
            }
        }
        return uniqueInstance_CamadaFisica;
    }

    /**
     * The first call builds the medium by reflection from the class name the enum supplies.
     * Switching to CLI keeps the current medium in copiaMeioDeComunicacaoSerial and builds a new
     * one. Switching to anything else restores that saved copy, built first if it is not a Serial
     * (CLI was the first medium). The same enum as the current one does nothing.
     */
    public void atualizarCamadaFisica(EnumMeioDeComunicacao enumMeioDeConexao) 
            throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, 
            IllegalArgumentException, InvocationTargetException
    {

        if (meioDeComunicacao == null) {
            enumMeioDeComunicacao = enumMeioDeConexao;
            // The class name is the package prefix plus getMeioDeConexao(). Any reflection failure
            // goes to the caller, and the fields set before it keep their new values.
            meioDeComunicacao = (IMeioComunicacao) Class.forName("br.com.brisaro.bootloader.model.comunicacao.meio." + enumMeioDeComunicacao.getMeioDeConexao()).getConstructor().newInstance();

            copiaMeioDeComunicacaoSerial = meioDeComunicacao;

        } else if (enumMeioDeComunicacao != enumMeioDeConexao) {

            if (enumMeioDeConexao == EnumMeioDeComunicacao.CLI) {
                copiaMeioDeComunicacaoSerial = meioDeComunicacao;
                enumMeioDeComunicacao = enumMeioDeConexao;
                meioDeComunicacao = (IMeioComunicacao) Class.forName("br.com.brisaro.bootloader.model.comunicacao.meio." + enumMeioDeComunicacao.getMeioDeConexao()).getConstructor().newInstance();
            } else {
                enumMeioDeComunicacao = enumMeioDeConexao;
                // Example: if CLI was the first medium, the copy is a Cli, so a fresh medium is
                // built from the requested enum instead of reusing it.
                if (!(copiaMeioDeComunicacaoSerial instanceof Serial)) {
                    copiaMeioDeComunicacaoSerial = (IMeioComunicacao) Class.forName("br.com.brisaro.bootloader.model.comunicacao.meio." + enumMeioDeComunicacao.getMeioDeConexao()).getConstructor().newInstance();
                }
                meioDeComunicacao = copiaMeioDeComunicacaoSerial;
            }
        }
    }

    public List<String> listarPortasSeriaisDisponiveis() throws InterruptedException {
        // Dispatches on the runtime type, and any medium that is not a Serial is cast to Cli.
        if (meioDeComunicacao instanceof Serial) {
            return ((Serial) meioDeComunicacao).listarPortasSeriaisDisponiveis();
        } else {
            return ((Cli) meioDeComunicacao).listarPortasSeriaisDisponiveis();
        }
    }

    public boolean abrirPortaSerial(String porta) {
        // Passes the current enum along with the port name.
        return ((Serial) meioDeComunicacao).abrirPortaSerial(porta, enumMeioDeComunicacao);
    }

    /**
     * While the serial medium is current, the copy points to the same object, so closing it closes
     * the active port.
     */
    public void fecharPortaSerial() throws InterruptedException {
        ((Serial) copiaMeioDeComunicacaoSerial).fecharPortaSerial();
    }

    public void enviarDados(byte[] mensagemHaSerEnviada){
        meioDeComunicacao.enviarDados(mensagemHaSerEnviada);
    }

    public void enviarDadosEAguardarResposta(String mensagemHaSerEnviada) throws Exception{        
        meioDeComunicacao.enviarDadosEAguardarResposta(mensagemHaSerEnviada);
    }

}
