/*
 * Drives a firmware update over the bootloader protocol and passes its callbacks on to the desktop
 * UI. The constructor finds a Produto for the connected equipment and builds a ProtocoloBootloader
 * with it. It registers this object as the protocol's listener and hands the protocol to
 * Comunicacao, and for every chip type except ST_JFL it starts the bootloader at once. The
 * protocol then calls back: enviarComando routes outgoing bytes to a Comunicacao send method
 * chosen by chip type, atualizarDados enables the Atualizar button, and statusEnvioDePagina moves
 * the progress bar. sucesso, erro and exception each hide the bar. atualizar() starts the actual
 * write, so it needs the protocol built by the constructor.
 */
package br.com.brisaro.bootloader.nuvem;

import br.com.brisaro.aws.nuvem.util.ApiVersion;
import br.com.brisaro.bootloader.Log.GeradorLog;
import br.com.brisaro.bootloader.Util.Util;
import br.com.brisaro.bootloader.Util.UtilConstanteGlobal;
import br.com.brisaro.bootloader.Util.UtilMensagens;
import br.com.brisaro.bootloader.arquivo.ArquivoProperties;
import br.com.brisaro.bootloader.controller.ControleBarraDeProgresso;
import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.controller.dadosProduto.IControleProduto;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.enums.EnumEstado;
import br.com.brisaro.bootloader.enums.EnumTipoChip;
import br.com.brisaro.bootloader.model.DadosJson;
import br.com.brisaro.bootloader.model.ServiceLocator;
import br.com.brisaro.bootloader.model.comunicacao.Comunicacao;
import br.com.brisaro.bootloader.view.ControlaBotoes;
import br.com.brisaro.bootloader.view.PrincipalView;
import br.com.brisaro.protocoloBootloader.BootloaderListener;
import br.com.brisaro.protocoloBootloader.ProtocoloBootloader;
import br.com.brisaro.protocoloBootloader.comandos.IComando;
import br.com.brisaro.protocoloBootloader.enums.ConfigST;
import br.com.brisaro.protocoloBootloader.enums.Erro;
import br.com.brisaro.protocoloBootloader.enums.Produto;
import br.com.brisaro.protocoloBootloader.enums.Remetente;
import br.com.brisaro.protocoloBootloader.enums.VetorOptionBytes;
import br.com.brisaro.protocoloBootloader.exception.ProtocoloBootloaderException;
import br.com.brisaro.protocoloBootloader.util.BootloaderDados;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class BootloaderNuvem implements BootloaderListener {
    
    private final Comunicacao comunicacao;
    private final PrincipalView principalView;
    private final EnumEquipamentos equipamento;
    /**
     * Assigned only inside configurarProtocolo. It stays null when no Produto matches or when
     * building the protocol throws, and atualizar() dereferences it.
     */
    private ProtocoloBootloader protocolo;
    private final ControlePrincipal controlePrincipal;    
    private final IControleProduto controleProduto;
    /**
     * Forwarded to configurarCriptografiaPic18 for every chip type, not only PIC_18.
     */
    private final boolean criptografarComando;

    /**
     * Fields are set from controlePrincipalNuvem before configurarProtocolo runs, because that
     * method reads equipamento and controlePrincipal; it takes DadosJson from
     * ControlePrincipal.getInstance() rather than from this argument.
     */
    public BootloaderNuvem(Comunicacao comunicacao, ControlePrincipal controlePrincipalNuvem, IControleProduto iControleProduto, boolean criptografarComando){
        this.comunicacao = comunicacao;
        this.principalView = controlePrincipalNuvem.getPrincipalView();
        this.equipamento = controlePrincipalNuvem.getProduto();
        this.controlePrincipal = controlePrincipalNuvem;
        this.controleProduto = iControleProduto;
        this.criptografarComando = criptografarComando;
        // The global flag is raised before the protocol is configured and stays raised even if
        // configuration fails.
        UtilConstanteGlobal.BIBLIOTECA_PROTOCOLO_BOOTLOADER = true;
        configurarProtocolo();
    }

    /**
     * Either picks the Produto whose codigoModelo bytes equal the equipment's, or, for GENERICO
     * equipment, fills Produto.GENERICO from the equipment and DadosJson. Only
     * ProtocoloBootloaderException is caught here; the AssertionError for an unlisted chip type
     * and any runtime exception reach the constructor's caller.
     */
    private void configurarProtocolo() {
        try{
            Produto produto = null;
            if(!equipamento.equals(EnumEquipamentos.GENERICO)){
                for (Produto p : Produto.values()) {
                    // Arrays.equals compares content, so distinct arrays holding the same bytes
                    // match; the first matching constant wins and the loop stops.
                    if(Arrays.equals(p.getCodigoModelo(), equipamento.getCodigoModelo())){
                        produto = p;
                        break;
                    }
                }
            }else{
                DadosJson dadosJson = ControlePrincipal.getInstance().getDadosJson();
                // Produto.GENERICO is a single enum instance, so these setters overwrite whatever
                // an earlier generic session stored there.
                produto = Produto.GENERICO;
                produto.setNome(equipamento.getNome());
                produto.setCodigoModelo(equipamento.getCodigoModelo());
                equipamento.setCabecalho((byte) 125);
                
                // The chip type chooses the protocol class name and whether an ST configuration is
                // built; ATMEL, MICROCHIP and PIC_18 get no ConfigST.
                switch(equipamento.getTipoChip()){
                    
                    case ATMEL:
                    case MICROCHIP:
                        produto.setNomeClasse("Generico");
                        produto.setConfigST(null);
                        break;

                    case ST_JFL:
                        produto.setNomeClasse("ST");
                        produto.setConfigST(criarConfigST(dadosJson));
                        break;
                    
                    case ST_JFL_V2:
                        produto.setNomeClasse("STV2");
                        produto.setConfigST(criarConfigST(dadosJson));                        
                        break;
                        
                    case PIC_18:
                        produto.setNomeClasse("Pic18");
                        produto.setConfigST(null);
                        break;

                    default:
                        throw new AssertionError();
                }
                
                // Runs after the switch for every generic chip type, so dadosJson is dereferenced
                // here even when no ConfigST was built.
                produto.setVersaoMinima(dadosJson.getVersao_minima());
            }
        
            // produto is null only when non-generic equipment has no matching model code.
            if(produto != null){
                protocolo = new ProtocoloBootloader(ApiVersion.PRODUCAO, Remetente.SOFTWARE_BOOTLOADER, produto);
                // Registration and the hand-off to Comunicacao come before iniciarBootloader, so
                // any callback fired from that call already reaches this object and a configured
                // link.
                protocolo.registrarBootloaderListener(this);
                protocolo.configurarCriptografiaPic18(criptografarComando);                
                comunicacao.setProtocoloBootloader(protocolo);
                
                EnumTipoChip tipoChip = equipamento.getTipoChip();
                // ST_JFL equipment is not started here; every other chip type calls
                // iniciarBootloader immediately.
                if(tipoChip != EnumTipoChip.ST_JFL) {
                    protocolo.iniciarBootloader();
                }
                
            }else{
                UtilMensagens.getUtil().mostraMensagem("Erro ao tentar realizar atualização", 
                        "Equipamento não compatível com protocolo", 
                        "Por favor, contate P&D e relate o problema", 
                        this.controlePrincipal.getPrincipalView(), true);
            }
        } catch (ProtocoloBootloaderException ex) {
            // The failure goes to the log file and the logger before the user sees the exception's
            // message.
            new GeradorLog(ex).salvarLog();
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            UtilMensagens.getUtil().mostraMensagem("Erro ao tentar realizar atualização", ex.getMessage(), "",
                    this.controlePrincipal.getPrincipalView(), true);
        }
    }
    
    /**
     * Fills ConfigST.GENERICO, a single enum instance, so each call overwrites the previous
     * values. Address strings lose every 'x' before hex parsing, e.g. "0x08004000" becomes
     * "008004000" and parses to 134234112. Any other non-hex character makes parseLong throw
     * NumberFormatException, which configurarProtocolo does not catch.
     */
    private ConfigST criarConfigST(DadosJson dadosJson){
        ConfigST configST = ConfigST.GENERICO;
        Integer tamanhoPagina = dadosJson.getTam_pagina_st();
    
        configST.setTamanhoPagina(Util.getUtil().converterIntEmArrayDeBytes(tamanhoPagina));

        Long enderecoInicial = Long.parseLong(equipamento.getStartAddr().replaceAll("x", ""), 16);
        Long enderecoFinal = Long.parseLong(equipamento.getEndAddr().replaceAll("x", ""), 16);

        configST.setEnderecoInicial(Util.getUtil().converterLongEmArrayDeBytes(enderecoInicial));                        
        configST.setEnderecoFinal(Util.getUtil().converterLongEmArrayDeBytes(enderecoFinal));

        configST.setTamanhoGetResponse(dadosJson.getTam_get_response_st()); 
        configST.setTamanhoGetIdResponse(dadosJson.getTam_get_id_response_st());        
        configST.setMandarComandoConexaoDuasVezes(dadosJson.getMandar_conectar_duas_vezes());

        // Exact, case-sensitive match; any other series leaves the option bytes null.
        if(dadosJson.getSt_serie().equals("G0Serie")){
            configST.setValorOptionBytes(VetorOptionBytes.G0Serie);            
        }else{
            configST.setValorOptionBytes(null);         
        }   
        return configST;
    }
    
    @Override
    public void atualizarDados(String nome, String versaoAtual, String novaVersao, Boolean atualizar, Integer criticidade, Integer tempo, String notas) {
        // Hides the progress bar shown during the check, whether or not an update exists.
        mostrarBarraDeProgresso2(false, "Verificando atualização...", true, 100, false, true, false);

        // atualizar is a Boolean unboxed here, so null throws NullPointerException; with atualizar
        // true but criticidade null, nothing else happens.
        if(atualizar){
            if(criticidade != null){
                switch(criticidade){

                    // The switch has only a default branch, so every non-null criticidade takes
                    // this path.
                    default:

                        // Product details are shown only when the VERSAO_DA_PRODUCAO property
                        // reads exactly "true".
                        if(new ArquivoProperties().getData(ArquivoProperties.VERSAO_DA_PRODUCAO).equals("true"))
                            controleProduto.mostrarInformacoesDoProduto();

                        controlePrincipal.conectouSerial(true);
                        principalView.getProdutoView().alterarJLabelVersaoFirmware(BootloaderDados.getDados().getControleProduto().getVersaoProduto());

                        // Leaves Atualizar as the only enabled main button, the reverse of what
                        // the progress dialog's cancel sets, so the next user step is atualizar().
                        ControlaBotoes.getInstance().habilitarJButtonAbrir(false);
                        ControlaBotoes.getInstance().habilitarJButtonComunicar(false);
                        ControlaBotoes.getInstance().habilitarJButtonAtualizar(true);
                }
            }
        } else {
            JOptionPane.showMessageDialog(this.principalView, "Não existem atualizações para a Central", "Atualização", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    @Override
    public void enviarComando(byte[] mensagemParaEnviar) {        
        // ST_JFL and PIC_18 always use the ST/Pic18 send.
        if(this.equipamento.getTipoChip() == EnumTipoChip.ST_JFL || this.equipamento.getTipoChip() == EnumTipoChip.PIC_18){
            comunicacao.enviarDadosProtocoloBootloaderSTOuPic18(mensagemParaEnviar);            
        }else if(this.equipamento.getTipoChip() == EnumTipoChip.ST_JFL_V2){            
            // On ST_JFL_V2, only the connection command goes through the generic send; every other
            // command uses the ST/Pic18 path.
            if(BootloaderDados.getDados().getComando().getComandoAtual() != IComando.COMANDO_CONEXAO){
                comunicacao.enviarDadosProtocoloBootloaderSTOuPic18(mensagemParaEnviar);            
            }else{
                comunicacao.enviarDadosProtocoloBootloader(mensagemParaEnviar);
            }
        }else{
            // ATMEL, MICROCHIP and any other chip type use the generic send.
            comunicacao.enviarDadosProtocoloBootloader(mensagemParaEnviar);            
        }
    }

    @Override
    public void statusEnvioDePagina(long statusEnviadoParaModulo, long totalPaginas) {
        try {
            ControleBarraDeProgresso mostrarBarraDeProgresso = ServiceLocator.getControleBarraDeProgresso(false);
            // Multiplying before dividing keeps precision in long arithmetic, e.g. 37 of 150 pages
            // gives 3700 / 150 = 24, where dividing first would give 0. A totalPaginas of zero
            // throws ArithmeticException, which the catch logs.
            mostrarBarraDeProgresso.incrementarBarraDeStatus((int) ((statusEnviadoParaModulo * 100) / totalPaginas));    
        } catch (Exception ex) {
            new GeradorLog(ex).salvarLog();
            Logger.getLogger(BootloaderNuvem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void sucesso() {
        mostrarBarraDeProgresso2(false,"Atualizando firmware... Aguarde...", false, 100, true, false, false);
        // The link is closed before the state change, so configurarEstado(ESCREVEU_MEMORIA) runs
        // with communication already shut.
        comunicacao.encerrarComunicacao();
        controlePrincipal.configurarEstado(EnumEstado.ESCREVEU_MEMORIA);
    }

    @Override
    public void erro(Erro error) {
        mostrarBarraDeProgresso2(false, "", false, 100, true, false, false);
        comunicacao.encerrarComunicacao();
        // The language is chosen by substring, tested in the order pt, en, es; e.g. "en_US" gives
        // English, and a code containing none of them falls back to Portuguese.
        String sigla_idioma = Util.getUtil().getSigla_idioma();
        if (sigla_idioma.contains("pt")) {
            UtilMensagens.getUtil().mostraMensagem("Erro", error.getMensagem("pt"), "", principalView, true);
        } else if (sigla_idioma.contains("en")) {
            UtilMensagens.getUtil().mostraMensagem("Erro", error.getMensagem("en"), "", principalView, true);
        } else if (sigla_idioma.contains("es")) {
            UtilMensagens.getUtil().mostraMensagem("Erro", error.getMensagem("es"), "", principalView, true);
        } else {
            UtilMensagens.getUtil().mostraMensagem("Erro", error.getMensagem("pt"), "", principalView, true);
        }
    }

    @Override
    public void exception(Throwable error) {
        // Unlike erro, this shows no message and does not call encerrarComunicacao; it only hides
        // the bar and logs the throwable.
        mostrarBarraDeProgresso2(false, "", false, 100, true, false, false);
        new GeradorLog(error).salvarLog();        
    }
    
    /**
     * Wraps the progress-controller call so that a failure to fetch or show the bar is logged and
     * never breaks the protocol callback that called it; iniciarComLaço goes through to
     * ServiceLocator.getControleBarraDeProgresso.
     */
    private void mostrarBarraDeProgresso2(boolean iniciarComLaço, String mensagem, boolean complemento, int numeroDePaginas, boolean visibilidade, boolean valorInicial, boolean modalidade) {
        try {
            ControleBarraDeProgresso mostrarBarraDeProgresso = ServiceLocator.getControleBarraDeProgresso(iniciarComLaço);
            mostrarBarraDeProgresso.mostrarBarraDeProgresso(mensagem, complemento, numeroDePaginas, visibilidade, true, modalidade);
        } catch (Exception ex) {
            new GeradorLog(ex).salvarLog();
            Logger.getLogger(BootloaderNuvem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void atualizar(){        
        // Shows the bar with modalidade true before starting the write; protocolo must have been
        // built by the constructor, otherwise this throws NullPointerException.
        mostrarBarraDeProgresso2(false, "Atualizando firmware... Aguarde...", false, 100, true, false, true);
        protocolo.iniciarAtualizacao();
    }
    
}
