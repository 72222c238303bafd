package br.com.brisaro.protocoloBootloader.util;

import br.com.brisaro.protocoloBootloader.BootloaderListener;
import br.com.brisaro.protocoloBootloader.comandos.ComandosST;
import br.com.brisaro.protocoloBootloader.comandos.ComandosSTV2;
import br.com.brisaro.protocoloBootloader.comandos.IComando;
import br.com.brisaro.protocoloBootloader.controles.IControleProduto;
import br.com.brisaro.protocoloBootloader.enums.Erro;
import br.com.brisaro.protocoloBootloader.enums.Produto;
import br.com.brisaro.protocoloBootloader.enums.Remetente;
import br.com.brisaro.protocoloBootloader.exception.ProtocoloBootloaderException;
import br.com.brisaro.protocoloBootloader.intelHex.InterpretadorArquivoHex;
import br.com.brisaro.protocoloBootloader.log.Logs;
import br.com.brisaro.protocoloBootloader.nuvem.Nuvem;
import br.com.brisaro.protocoloBootloader.nuvem.NuvemAndroid;
import br.com.brisaro.protocoloBootloader.pacote.Pacote;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Classe em que possui informações a respeito do produto, elas estão
 * centralizadas e são utilizadas por todas as classes do protocoloBootloader.
 * Além disso esta classe possui informações sobre o arquivo baixado da nuvem.
 *
 */
public class BootloaderDados {

    /**
     * Número de série do produto.
     */
    private String numeroSerie;
    /**
     * Versão do firmware do produto.
     */
    private String versaoFirmware;
    /**
     * Versão do hardware do produto.
     */
    private String versaoHardware;
    /**
     * Remetente que identifica o produto.
     */
    private String remetente;
    /**
     * Produto conectado.
     */
    private Produto produto;
    /**
     * Interface referente ao comando, contém informações como o comandos, e é
     * intrínseca a cada produto.
     */
    private IComando comando;
    /**
     * Indica se a versão do hardware é compatível com a versão do firmware. 
     */
    private boolean versaoCompativel;
    /**
     * Interface referente a natureza do protocoloBootloader.
     * Ela expõe vários métodos remotos e é intrínseca ao produto.
     */
    private IControleProduto controleProduto;
    /**
     * Pacote utilizado para montar os comandos enviados.
     */
    private Pacote pacote;
    /**
     * Classe que organiza os dados do arquivo .hex.
     */
    private InterpretadorArquivoHex interpretadorAquivoHex;
    /**
     * Interface usada para comunicação do notificador para o projeto.
     */
    private BootloaderListener bootloaderListener;
    /**
     * Chave utilizada para acesso a versões beta dos produtos.
     */
    private String keyBeta;
    /**
     * Instancia unica da classe BootloaderDados.
     */
    private static BootloaderDados uniqueInstance;

    private BootloaderDados() {
        this.keyBeta = "";
    }

    /**
     * Retorna a instancia unica do BootloaderDados.
     *
     * @return BootloaderDados.
     */
    public static synchronized BootloaderDados getDados() {
        if (uniqueInstance == null) {
            uniqueInstance = new BootloaderDados();
        }
        return uniqueInstance;
    }

    /**
     * Retorna o número de série.
     *
     * @return .
     */
    public String getNumeroSerie() {
        return numeroSerie;
    }

    /**
     * Seta o número de série.
     *
     * @param numeroSerie .
     */
    public void setNumeroSerie(String numeroSerie) {
        this.numeroSerie = numeroSerie;
    }

    /**
     * Retorna a versão do firmware.
     *
     * @return .
     */
    public String getVersaoFirmware() {
        return versaoFirmware;
    }

    /**
     * Seta a versão do firmware.
     *
     * @param versaoFirmware .
     */
    public void setVersaoFirmware(String versaoFirmware) {
        this.versaoFirmware = versaoFirmware;
    }

    /**
     * Retorna a versão do hardware.
     *
     * @return .
     */
    public String getVersaoHardware() {
        return versaoHardware;
    }

    /**
     * Seta a versão do hardware.
     *
     * @param versaoHardware .
     */
    public void setVersaoHardware(String versaoHardware) {
        this.versaoHardware = versaoHardware;
    }

    /**
     * Retorna o remetente.
     *
     * @return .
     */
    public String getRemetente() {
        return remetente;
    }

    /**
     * Seta o remetente.
     *
     * @param remetente .
     */
    public void setRemetente(String remetente) {
        this.remetente = remetente;
    }

    /**
     * Retorna o produto.
     *
     * @return .
     */
    public Produto getProduto() {
        return produto;
    }

    /**
     * Seta o produto.
     *
     * @param produto .
     */
    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    /**
     * Retorna o pacote.
     *
     * @return .
     */
    public Pacote getPacote() {
        return pacote;
    }

    /**
     * Seta o pacote.
     *
     * @param pacote .
     */
    public void setPacote(Pacote pacote) {
        this.pacote = pacote;
    }

    /**
     * Retorna o comando.
     *
     * @return .
     */
    public IComando getComando() {
        return comando;
    }

    /**
     * Seta o comando.
     *
     * @param comando .
     */
    public void setComando(IComando comando) {
        this.comando = comando;
    }

    /**
     * Retorna a keyBeta.
     *
     * @return .
     */
    public String getKeyBeta() {
        return keyBeta;
    }

    /**
     * Seta a keyBeta. Chaves com menos de 9 ou mais de 14 caracteres são
     * descartadas.
     *
     * @param keyBeta .
     */
    public void setKeyBeta(String keyBeta) {
        if (keyBeta.length() < 9 || keyBeta.length() > 14) {
            this.keyBeta = "";
        } else {
            this.keyBeta = keyBeta;
        }
    }

    /**
     * Método que descriptografa, verifica o hash md5 e
     * interpreta o arquivo .hex.
     *
     * @param arquivo com o caminho do arquivo a ser usado para descriptografar.
     * @param checksumNuvem valor contido na nuvem para comparação com
     * o hash md5 criado a partir do arquivo baixado.
     * @param tentativas quantidade de vezes que o método foi chamado, caso haja
     * uma inconsistência entre o hash md5 e o arquivo baixado na última
     * tentativa, o erro é notificado.
     * @return se o processo foi realizado com sucesso, true, se algo deu errado
     * false.
     * @throws ProtocoloBootloaderException em caso de erro na descriptografia do arquivo.
     */
    private boolean inicializarInterpretadorAquivoHex(String arquivo, String checksumNuvem, int tentativas) throws ProtocoloBootloaderException {
        /* descriptografa o documento baixado */
        interpretadorAquivoHex = new InterpretadorArquivoHex();
        if (interpretadorAquivoHex.descriptografarArquivo(arquivo)) {
            /* se for diferente identifica falha e chama download novamente */
            if (interpretadorAquivoHex.calcularMD5(checksumNuvem)) {
                interpretadorAquivoHex.interpretarArquivoHex(Util.ARQUIVO_HEX);
                interpretadorAquivoHex.ordenarDados();
            } else {
                if (tentativas == 2) {
                    bootloaderListener.erro(Erro.ARQUIVO_BAIXADO_INCORRETAMENTE);
                }
                return false;
            }
        } else {
            /* houve algum erro na descriptografagem do arquivo */
            throw new ProtocoloBootloaderException("Erro ao descriptografar arquivo: " + arquivo);
        }

        return true;
    }//fim do metodo inicializarInterpretadorAquivoHex

    /**
     * Método que interpreta o arquivo .hex local. Não possui autenticação com
     * nuvem, apenas interpreta o arquivo contido no computador.
     */
    private void inicializarInterpretadorAquivoHex() {
        interpretadorAquivoHex = new InterpretadorArquivoHex();
        interpretadorAquivoHex.interpretarArquivoHex(Util.ARQUIVO_HEX);
        interpretadorAquivoHex.ordenarDados();
    }//fim do metodo inicializarInterpretadorAquivoHex

    /**
     * Organiza os dados do arquivo baixado para enviar especificamente,
     * relacionado a um trecho de páginas.
     *
     * @param endInicial do trecho de páginas.
     * @param endFinal do trecho de páginas.
     * @return true para endereços válidos e falso para endereços inválidos.
     */
    public boolean organizarDadosParaEnvio(byte[] endInicial, byte[] endFinal) {
        return interpretadorAquivoHex.organizarDadosParaEnvio(endInicial, endFinal);
    }

    /**
     * Retorna o arquivo hex já interpretado pelo ProtocoloBootloader.
     *
     * @return arquivo com os dados em hexadecimal.
     */
    public ArrayList<Byte> getDadosArquivoHex() {
        return interpretadorAquivoHex.getDadosArquivoHex();
    }

    /**
     * Método que encapsula varias outras funções. Se o remetente for diferente
     * do modo Bootloader de um produto e a versão for compatível, baixa o
     * arquivo da nuvem, verifica o hash md5 de erros e interpreta o arquivo
     * .hex, por fim apaga a memória central. No modo Bootloader interpreta o
     * arquivo .hex local e apaga a memória central.
     */
    public void iniciarAtualizacao() {

        if (!remetente.equals(Remetente.SOFTWARE_BOOTLOADER.getRemetente())) {
            int tentativas = 0;
            int MAX_TENTATIVAS = 3;

            try {
                /* Somente realizado a atualização se a versão do produto for compativel*/
                if (versaoCompativel) {
                    while (tentativas < MAX_TENTATIVAS) {
                        File arquivo;
                        String linkArquivo;
                        String checksum;
                        if (Util.isDesktop()) {
                            /* link do arquivo de atualização na nuvem */
                            linkArquivo = Nuvem.getNuvem().getDadosRecebidosNuvem().getUrl();
                            /* pega o checksum da nuvem para verificação de erros */
                            checksum = Nuvem.getNuvem().getDadosRecebidosNuvem().getChecksumArquivo();
                            arquivo = Nuvem.getNuvem().baixarArquivo(linkArquivo);
                        } else {
                            /* link do arquivo de atualização na nuvem */
                            linkArquivo = NuvemAndroid.getNuvem().getDadosRecebidosNuvem().getUrl();
                            /* pega o checksum da nuvem para verificação de erros */
                            checksum = NuvemAndroid.getNuvem().getDadosRecebidosNuvem().getChecksumArquivo();
                            arquivo = NuvemAndroid.getNuvem().baixarArquivo(linkArquivo);
                        }

                        /* Verifica se o arquivo foi baixado */
                        if (arquivo == null) {
                            bootloaderListener.erro(Erro.ARQUIVO_BAIXADO_INCORRETAMENTE_VERIFICAR_CONEXAO);
                            return;
                        }

                        /* verifica erros, descriptografa e interpreta o arquivo baixado com base no checksum */
                        if (inicializarInterpretadorAquivoHex(arquivo.getPath(), checksum, tentativas)) {
                            /* o arquivo baixado está correto, apagar memória central */
                            apagarMemoriaCentral(null);
                            tentativas = 0;
                            return;
                        } else {
                            /* o arquivo baixado está com problemas */
                            tentativas++;
                            arquivo.delete();
                            new File(Util.ARQUIVO_HEX).delete();
                        }
                    }
                    /* arquivo .hex corrompido impossivel continuar */
                }
            } catch (ProtocoloBootloaderException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                Logs.getLog().saveLog(ex);
            }
        } else {
            /* Modo Bootloader */
            inicializarInterpretadorAquivoHex();
            apagarMemoriaCentral(null);
        }
    }//fim do metodo iniciarAtualizacao

    /**
     * Método para enviar o comando de apagar memória central. Geralmente é o
     * primeiro a ser enviado, em alguns produtos pode ser necessário passar um
     * id como parâmetro. Para produtos ST é enviado o comando de start.
     *
     * @param id do produto.
     */
    public void apagarMemoriaCentral(Integer id) {
        if (comando instanceof ComandosST || comando instanceof ComandosSTV2) {
            bootloaderListener.enviarComando(this.comando.montarComandoStart());
        } else {
            bootloaderListener.enviarComando(this.comando.montarComandoApagarMemoria(pacote, id == null ? 0 : id));
        }
    }

    /**
     * Método para enviar os dados (endereço e páginas) organizados para enviar
     * especificamente, relacionado a um trecho de páginas. Ele não possui
     * retorno, os dados só são enviados.
     *
     * @param endereco inicial da página que será enviada.
     * @param payload página a ser enviada.
     */
    public void enviarPaginaCentral(byte[] endereco, List<Byte> payload) {
        bootloaderListener.enviarComando(this.comando.montarComandoEnvioDePagina(endereco, payload, pacote));
    }

    /**
     * Envia o comando necessário para verificar a flash após o envio de todas
     * as páginas do arquivo .hex.
     */
    public void verificarFlashCentral() {
        bootloaderListener.enviarComando(this.comando.montarComandoVerificarFlash(pacote));
    }

    /**
     * Método para setar o BootloaderListener externo.
     *
     * @param bootListener externo.
     */
    public void setBootloaderListener(BootloaderListener bootListener) {
        this.bootloaderListener = bootListener;
    }

    /**
     * Método para setar se a versão do hardware é compatível com a versão do
     * firmware.
     *
     * @param versaoCompativel se é compatível ou não.
     */
    public void setVersaoCompativel(boolean versaoCompativel) {
        this.versaoCompativel = versaoCompativel;
    }

    /**
     * Método para setar o IcontroleProduto, que interpreta dados específicos do
     * produto.
     *
     * @param controleProduto interface com os metodos de controle do produto.
     */
    public void setControleProduto(IControleProduto controleProduto) {
        this.controleProduto = controleProduto;
    }

    /**
     * Método para retornar a interface do IcontroleProduto.
     *
     * @return .
     */
    public IControleProduto getControleProduto() {
        return controleProduto;
    }
}//fim da classe BootloaderDados
