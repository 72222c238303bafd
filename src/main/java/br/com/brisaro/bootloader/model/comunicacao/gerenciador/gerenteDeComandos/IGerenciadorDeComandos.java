/*
 * Contract for a command manager that drives a device update. It has two entry points for incoming
 * device messages (text or bytes), access to the main controller, selection of the physical medium
 * and one method per outgoing command, plus cancel, disconnect and lost-link handling. In the
 * implementation shown, the get-prefixed methods send or prepare commands and return nothing. The
 * medium and the controller must be set before any of them is used.
 */
package br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos;

import br.com.brisaro.bootloader.controller.ControlePrincipal;
import br.com.brisaro.bootloader.enums.EnumEquipamentos;
import br.com.brisaro.bootloader.enums.EnumMeioDeComunicacao;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public interface IGerenciadorDeComandos {

    void processarMensagem(String dados) throws Exception;

    void processarMensagem(byte[] dados) throws Exception;

    void setControlePrincipal(ControlePrincipal controlePrincipal);

    ControlePrincipal getControlePrincipal();

    void configurarComunicacaoService(EnumMeioDeComunicacao enumMeioDeConexao) throws IOException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException;

    void getComandoEscreveMemoria(String porta, String arquivo, EnumEquipamentos produto);

    void getComandoRemoverProtecao(String porta, EnumEquipamentos produto);

    void getComandoConexao();

    void getComandoApagarMemoria();

    void getComandoEnvioDePagina(byte[] endereco, List<Byte> payload);

    void getComandoVerificarFlash();

    void getComandoPlay();

    void cancelarEnvioDeComando() throws Exception;

    /**
     * encerrarConexao chooses between closing the whole connection and only stopping sending;
     * tirarProduto matters only when the connection is closed.
     */
    void cancelar(boolean encerrarConexao, boolean tirarProduto) throws Exception;

    void desconectar() throws Exception;

    void tratarDesconexao(String messagemArquivo, String mensagemParaUsuario);

    EnumMeioDeComunicacao getEnumMeioDeConexao();

}
