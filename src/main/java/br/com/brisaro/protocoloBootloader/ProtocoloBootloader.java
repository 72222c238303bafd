/*
 * Runs one firmware-update session on top of the process-wide BootloaderDados singleton, so a
 * second instance overwrites the product, packet and command that the first one stored. A
 * constructor picks the product and fills that shared state. buscarAtualizacao (or, in repair
 * mode, the constructor itself) creates the per-product command and manager classes by reflection,
 * then asks the cloud for update data and reports through the listener. tratarResposta routes
 * incoming bytes to a parser chosen by the product's class name, and the parser hands unpacked
 * messages to the manager. comando and gerenciadorDeComandos stay null until those reflective
 * steps run, so iniciarBootloader, playCentral and tratarResposta must come after them.
 */
package br.com.brisaro.protocoloBootloader;

import android.content.Context;

import br.com.brisaro.aws.nuvem.model.Output;
import br.com.brisaro.aws.nuvem.util.ApiVersion;
import br.com.brisaro.protocoloBootloader.comandos.IComando;
import br.com.brisaro.protocoloBootloader.enums.Erro;
import br.com.brisaro.protocoloBootloader.enums.Produto;
import br.com.brisaro.protocoloBootloader.enums.Remetente;
import br.com.brisaro.protocoloBootloader.exception.ProtocoloBootloaderException;
import br.com.brisaro.protocoloBootloader.gerenciadorDeComandos.IGerenciadorDeComandos;
import br.com.brisaro.protocoloBootloader.log.Logs;
import br.com.brisaro.protocoloBootloader.nuvem.AWSApiGateway;
import br.com.brisaro.protocoloBootloader.nuvem.Nuvem;
import br.com.brisaro.protocoloBootloader.pacote.Pacote;
import br.com.brisaro.protocoloBootloader.pacote.PacotePic18;
import br.com.brisaro.protocoloBootloader.util.BootloaderDados;
import br.com.brisaro.protocoloBootloader.util.Util;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProtocoloBootloader extends BootloaderModel {

    private IGerenciadorDeComandos gerenciadorDeComandos;
    private IComando comando;
    /**
     * versaoCompativel is true when the firmware meets the product minimum, and is forced true in
     * repair mode. It decides whether buscarAtualizacao contacts the cloud at all. reparacao
     * records which constructor was used.
     */
    private boolean versaoCompativel = false, reparacao;
    private ApiVersion apiVersion;
    private Context androidContext = null;

    /**
     * Collects Pic18 bytes across calls to tratarRespostaPic18. It is reset only after a packet
     * unpacks successfully, so partial data builds up until a whole frame has arrived.
     */
    ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);

    /**
     * The produto varargs decides how the product is chosen. Null or empty means a lookup by
     * modelo. One value is used as given and modelo is ignored. Two or more throw. Command classes
     * are not built here, so buscarAtualizacao must run before any command is sent.
     */
    public ProtocoloBootloader(ApiVersion apiVersion, byte modelo[], String versaoFirmware, String numeroSerie,
            String versaoHardware, Remetente remetente, String keyBeta, Produto... produto) throws ProtocoloBootloaderException {
        this.apiVersion = apiVersion;
        reparacao = false;
        boolean encontrou = false;

        if (produto == null || produto.length == 0) {
            for (Produto p : Produto.values()) {
                // Arrays.equals compares contents, and the first product whose model code matches
                // wins. A null modelo matches only a product whose code is also null.
                if (Arrays.equals(p.getCodigoModelo(), modelo)) {
                    BootloaderDados.getDados().setProduto(p);
                    encontrou = true;
                    break;
                }
            }
        } else {
            if (produto.length > 1) {
                throw new ProtocoloBootloaderException("Produto não pode possuir mais de um valor");
            }
            BootloaderDados.getDados().setProduto(produto[0]);
            encontrou = true;
        }

        if (!encontrou) {
            throw new ProtocoloBootloaderException("Modelo " + Arrays.toString(modelo) + " inexistente no protocolo bootloader");
        }

        // The result is stored both here and in BootloaderDados. When it is false,
        // buscarAtualizacao skips the cloud and reports nothing.
        versaoCompativel = Util.getUtil().validarVersaoMinimaCentral(versaoFirmware,
                BootloaderDados.getDados().getProduto().getVersaoMinima());

        BootloaderDados.getDados().setVersaoCompativel(versaoCompativel);
        BootloaderDados.getDados().setNumeroSerie(numeroSerie);
        BootloaderDados.getDados().setVersaoFirmware(versaoFirmware);
        BootloaderDados.getDados().setVersaoHardware(versaoHardware);
        BootloaderDados.getDados().setPacote(new Pacote());
        // Only the remetente's string form is kept, and buscarAtualizacao compares against it
        // later. A null remetente fails here with a NullPointerException.
        BootloaderDados.getDados().setRemetente(remetente.getRemetente());
        BootloaderDados.getDados().setKeyBeta(keyBeta);
    }

    /**
     * Repair mode skips model and version checks and marks the device as compatible. Command
     * classes are built here, not in buscarAtualizacao. If reflection fails, the error is logged
     * and thrown as ProtocoloBootloaderException.
     */
    public ProtocoloBootloader(ApiVersion apiVersion, Remetente remetente, Produto produto) throws ProtocoloBootloaderException {
        this.apiVersion = apiVersion;
        try {
            BootloaderDados.getDados().setProduto(produto);
            reparacao = true;
            versaoCompativel = true;
            BootloaderDados.getDados().setVersaoCompativel(versaoCompativel);
            BootloaderDados.getDados().setPacote(new Pacote());
            BootloaderDados.getDados().setRemetente(remetente.getRemetente());

            // The class name is the fixed prefix plus the product's getNomeClasse suffix, so each
            // product needs a Comandos class with an accessible no-argument constructor. It also
            // needs a GerenciadorDeComandos class whose constructor takes a ProtocoloBootloader.
            comando = (IComando) Class.forName("br.com.brisaro.protocoloBootloader.comandos.Comandos" + BootloaderDados.getDados().getProduto().getNomeClasse()).newInstance();
            BootloaderDados.getDados().setComando(comando);

            gerenciadorDeComandos = (IGerenciadorDeComandos) Class.forName("br.com.brisaro.protocoloBootloader.gerenciadorDeComandos.GerenciadorDeComandos"
                    + BootloaderDados.getDados().getProduto().getNomeClasse()).getConstructor(ProtocoloBootloader.class).newInstance(this);

        } catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InstantiationException | NoSuchMethodException | SecurityException | InvocationTargetException ex) {
            Logger.getLogger(ProtocoloBootloader.class.getName()).log(Level.SEVERE, null, ex);
            Logs.getLog().saveLog(ex);
            throw new ProtocoloBootloaderException(ex.toString());
        }
    }

    /**
     * Reflection failures are logged and swallowed. comando and the manager then stay null, so
     * later commands or responses fail with a NullPointerException.
     */
    public void buscarAtualizacao() {
        try {
            if (!reparacao) {
                // The command comes first: the ST, STV2 and Pic18 managers read it in their
                // constructors.
                comando = (IComando) Class.forName("br.com.brisaro.protocoloBootloader.comandos.Comandos" + BootloaderDados.getDados().getProduto().getNomeClasse()).newInstance();
                BootloaderDados.getDados().setComando(comando);

                gerenciadorDeComandos = (IGerenciadorDeComandos) Class.forName("br.com.brisaro.protocoloBootloader.gerenciadorDeComandos.GerenciadorDeComandos"
                        + BootloaderDados.getDados().getProduto().getNomeClasse()).getConstructor(ProtocoloBootloader.class).newInstance(this);
            }

            // A software-bootloader sender never queries the cloud. The listener gets fixed values
            // instead: empty strings, atualizar true, criticality 1 and time 30.
            if (BootloaderDados.getDados().getRemetente().equals(Remetente.SOFTWARE_BOOTLOADER.getRemetente())) {
                getBootloaderListener().atualizarDados("", "", "", true, 1, 30, "");

            } else if (versaoCompativel) {
                // On the desktop the internet check runs first so that a missing connection is
                // reported as an error. Other systems go straight to the cloud, and failures there
                // are only logged.
                if (Util.isDesktop()) {
                    if (Nuvem.getNuvem().isInternetAvailable(apiVersion.getEndpoint())) {
                        conectarNuvem();
                    } else {
                        getBootloaderListener().erro(Erro.SEM_CONEXAO_INTERNET);
                    }
                } else {
                    conectarNuvem();
                }
            }

        } catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InstantiationException | NoSuchMethodException | SecurityException | InvocationTargetException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            Logs.getLog().saveLog(ex);
        }
    }

    /**
     * Both branches send the same request to AWSApiGateway and differ only in the Output type they
     * cast to, desktop or Android. Any Throwable, a failed cast included, is only logged, and the
     * listener then gets no callback.
     */
    private void conectarNuvem() {
        try {
            AWSApiGateway aWSApiGateway = new AWSApiGateway(apiVersion);
            if (Util.isDesktop()) {
                // Every 'b' in the firmware version becomes '.' before padding, so "2b1" is sent
                // as "2.1.0". The listener still receives the unchanged version string.
                Output data = (Output) aWSApiGateway.getResultByPostInputBody(BootloaderDados.getDados().getProduto().getCodigoModelo(),
                        BootloaderDados.getDados().getNumeroSerie(),
                        BootloaderDados.getDados().getVersaoHardware(),
                        inserirZeroNaVersao(BootloaderDados.getDados().getVersaoFirmware().replace("b", ".")),
                        BootloaderDados.getDados().getRemetente(),
                        BootloaderDados.getDados().getKeyBeta());
                if (data != null) {
                    getBootloaderListener().atualizarDados(data.getNomeProduto(), BootloaderDados.getDados().getVersaoFirmware(),
                            data.getNovaVersaoFirmware(), data.getAtualizar(), data.getCriticidade(), data.getTempo(), data.getNotas());
                } else {
                    getBootloaderListener().erro(Erro.ERRO_COLETAR_DADOS_NUVEM);
                }
            } else {
                br.com.brisaro.aws.nuvem.android.model.Output data = (br.com.brisaro.aws.nuvem.android.model.Output) aWSApiGateway.getResultByPostInputBody(BootloaderDados.getDados().getProduto().getCodigoModelo(),
                        BootloaderDados.getDados().getNumeroSerie(),
                        BootloaderDados.getDados().getVersaoHardware(),
                        inserirZeroNaVersao(BootloaderDados.getDados().getVersaoFirmware().replace("b", ".")),
                        BootloaderDados.getDados().getRemetente(),
                        BootloaderDados.getDados().getKeyBeta());
                if (data != null) {
                    getBootloaderListener().atualizarDados(data.getNomeProduto(), BootloaderDados.getDados().getVersaoFirmware(),
                            data.getNovaVersaoFirmware(), data.getAtualizar(), data.getCriticidade(), data.getTempo(), data.getNotas());
                } else {
                    getBootloaderListener().erro(Erro.ERRO_COLETAR_DADOS_NUVEM);
                }
            }

        } catch (Throwable ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            Logs.getLog().saveLog(ex);
        }
    }

    /**
     * Pads a dotted version to at least three parts by appending ".0". For example, "3" becomes
     * "3.0" and then "3.0.0". Versions that already have three or more parts come back unchanged.
     */
    private static String inserirZeroNaVersao(String version) {
        // A version that still contains 'b' is returned as-is. Callers in this class replace 'b'
        // first, so for them the padding always runs.
        if (!version.contains("b")) {
            String[] parts = version.split("\\.");

            // Enquanto o numero de partes for menor que 3, insira ".0"
            while (parts.length < 3) {
                version += ".0";
                // The split runs again after each append because String.split drops trailing empty
                // parts. "3." splits to ["3"] and becomes "3..0", which has three parts.
                parts = version.split("\\.");
            }
        }

        return version;
    }

    /**
     * Sends the connection command built from the shared Pacote, with 0 as the second argument.
     * comando must already be set.
     */
    public void iniciarBootloader() {
        getBootloaderListener().enviarComando(comando.montarComandoConexao(BootloaderDados.getDados().getPacote(), 0));
    }

    public void iniciarAtualizacao() {
        BootloaderDados.getDados().iniciarAtualizacao();
    }

    /**
     * ST and STV2 use the Jfl framing parser only when the first byte is 125 and the fifth byte is
     * the connection command. Every other ST/STV2 message goes to the manager raw. Pic18 has its
     * own buffered parser, and generic or unknown class names use Jfl. The return value is true
     * only when a message reached the manager. For ST and STV2, an empty array throws
     * ArrayIndexOutOfBoundsException at index 0.
     */
    public boolean tratarResposta(byte[] mensagemCompletaRecebida) throws ProtocoloBootloaderException {
        switch (BootloaderDados.getDados().getProduto().getNomeClasse()) {
            case Util.NOME_CLASSE_ST:
                if (mensagemCompletaRecebida[0] == 125) {
                    if (mensagemCompletaRecebida.length >= 5 && mensagemCompletaRecebida[4] == IComando.COMANDO_CONEXAO) {
                        return tratarRespostaJfl(mensagemCompletaRecebida);
                    } else {
                        return tratarRespostaST(mensagemCompletaRecebida);
                    }
                } else {
                    return tratarRespostaST(mensagemCompletaRecebida);
                }
            case Util.NOME_CLASSE_STV2:
                if (mensagemCompletaRecebida[0] == 125) {
                    if (mensagemCompletaRecebida.length >= 5 && mensagemCompletaRecebida[4] == IComando.COMANDO_CONEXAO) {
                        return tratarRespostaJfl(mensagemCompletaRecebida);
                    } else {
                        return tratarRespostaST(mensagemCompletaRecebida);
                    }
                } else {
                    return tratarRespostaST(mensagemCompletaRecebida);
                }
            case Util.NOME_CLASSE_PIC18:
                return tratarRespostaPic18(mensagemCompletaRecebida);
            case Util.NOME_CLASSE_GENERICO:
                return tratarRespostaJfl(mensagemCompletaRecebida);
            default:
                return tratarRespostaJfl(mensagemCompletaRecebida);
        }
    }

    /**
     * Needs at least 5 bytes. It looks for the first position where the header byte is followed
     * four bytes later by a known command. It reads a two-byte length from the next two bytes and
     * slices out that frame. Example: a header at index 3 of a 20-byte array with length 10 keeps
     * bytes 3 to 12.
     */
    private boolean tratarRespostaJfl(byte[] mensagemCompletaRecebida) throws ProtocoloBootloaderException {
        if (mensagemCompletaRecebida.length >= 5) {
            byte[] msg;
            // Verificar se possui 2 mensagens juntas
            for (int i = 0; i < mensagemCompletaRecebida.length; i++) {
                if (mensagemCompletaRecebida[i] == Pacote.CABECALHO && mensagemCompletaRecebida.length > i + 4 &&
                        (mensagemCompletaRecebida[i + 4] == IComando.COMANDO_CONEXAO || mensagemCompletaRecebida[i + 4] == IComando.COMANDO_APAGAR_MEMORIA
                        || mensagemCompletaRecebida[i + 4] == IComando.COMANDO_ENVIO_DE_PAGINA || mensagemCompletaRecebida[i + 4] == IComando.COMANDO_VERIFICAR_FLASH
                        || mensagemCompletaRecebida[i + 4] == IComando.COMANDO_PLAY)) {
                    int tam = Util.getUtil().converterArrayDeBytesParaInt(new byte[]{mensagemCompletaRecebida[i + 1], mensagemCompletaRecebida[i + 2]});
                    // The frame must hold at least the 5 bytes read so far and must fit in the
                    // bytes remaining after i. Otherwise the copy below would run past the array.
                    if (tam < 5 || tam > mensagemCompletaRecebida.length - i) {
                        return false;
                    }
                    msg = new byte[tam];
                    for (int j = 0; j < msg.length; j++) {
                        msg[j] = mensagemCompletaRecebida[i + j];
                    }
                    mensagemCompletaRecebida = msg;
                    // Only the first matching frame is kept. Any further frame in the same buffer
                    // is dropped.
                    break;
                }
            }
            // If the scan found no frame, the original array is checked from index 0, so a header
            // that is not at the start leads to false.
            byte byteCabecalho = mensagemCompletaRecebida[0];
            if (byteCabecalho == Pacote.CABECALHO) {
                byte byteComando = mensagemCompletaRecebida[4];
                if (byteComando == IComando.COMANDO_CONEXAO || byteComando == IComando.COMANDO_APAGAR_MEMORIA
                        || byteComando == IComando.COMANDO_ENVIO_DE_PAGINA || byteComando == IComando.COMANDO_VERIFICAR_FLASH
                        || byteComando == IComando.COMANDO_PLAY) {
                    byte[] mensagemDesempacotada;
                    // The shared Pacote unpacks the frame. A null or empty result means the
                    // manager is not called and the method returns false.
                    mensagemDesempacotada = Util.getUtil().converterListBytesEmBytes(BootloaderDados.getDados().getPacote().desempacotar(mensagemCompletaRecebida));
                    if (mensagemDesempacotada != null && mensagemDesempacotada.length > 0) {
                        gerenciadorDeComandos.processarMensagem(mensagemDesempacotada);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The whole array goes to the manager with no framing or unpacking. A null or empty array
     * returns false.
     */
    private boolean tratarRespostaST(byte[] mensagem) throws ProtocoloBootloaderException {
        if (mensagem != null && mensagem.length > 0) {
            gerenciadorDeComandos.processarMensagem(mensagem);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Appends the new bytes to bos, then decrypts the whole buffer, applies DLE handling with
     * true, and unpacks it. A null result reports COMANDO_INVALIDO but keeps the buffer, so the
     * next call retries with more bytes appended.
     */
    private boolean tratarRespostaPic18(byte[] mensagemCompletaRecebida) throws ProtocoloBootloaderException {
        for (byte b : mensagemCompletaRecebida) {
            bos.write(b);
        }
        mensagemCompletaRecebida = bos.toByteArray();

        PacotePic18 pacotePic18 = new PacotePic18();
        byte[] mensagem = mensagemCompletaRecebida.clone();
        if (mensagem != null && mensagem.length > 0) {
            mensagem = pacotePic18.descriptografarComando(mensagem);
            mensagem = pacotePic18.retirarOuInserirDLE(true, mensagem);

            mensagem = pacotePic18.desempacotar(mensagem);
            if (mensagem != null) {
                // The buffer is cleared before processarMensagem, so an exception thrown there
                // does not leave the old frame to be processed again.
                bos.reset();
                gerenciadorDeComandos.processarMensagem(mensagem);
                return true;
            } else {
                getBootloaderListener().erro(Erro.COMANDO_INVALIDO);
            }
        }
        return false;
    }

    /**
     * Builds the play command from the shared Pacote and sends it through the listener. comando
     * must already exist.
     */
    public void playCentral() {
        getBootloaderListener().enviarComando(comando.montarComandoPlay(BootloaderDados.getDados().getPacote()));
    }

    public boolean isReparacao() {
        return reparacao;
    }

    /**
     * The flag is static, so it applies to every PacotePic18 instance, including the one created
     * for each response in tratarRespostaPic18.
     */
    public void configurarCriptografiaPic18(boolean criptografarComando) {
        PacotePic18.COMANDO_CRIPTOGRAFADO = criptografarComando;
    }

    /**
     * Besides storing the context, this points Util's Android path at the app's external files
     * directory.
     */
    public void setAndroidContext(Context androidContext) {
        this.androidContext = androidContext;
        Util.setCaminhoAndroid(androidContext.getExternalFilesDir(null).getAbsolutePath());
    }

}
