/*
 * Contract for a transport: attach a command manager, send bytes or a command string, report a
 * timeout, and pass replies to a handling thread.
 */
package br.com.brisaro.bootloader.model.comunicacao.meio;

import br.com.brisaro.bootloader.model.comunicacao.gerenciador.gerenteDeComandos.IGerenciadorDeComandos;
import br.com.brisaro.subject.service.ISubject;

public interface IMeioComunicacao extends ISubject {

    public void iniciaThreadTratarMensagemRecebida(byte[] mensagem, String mensagemCLI);

    public int getTimeOutMeioDeComunicacao();

    public void setGerenciadorDeComandos(IGerenciadorDeComandos gerenciadorDeComunicacao);

    public void enviarDados(byte[] mensagemHaSerEnviada);

    public void enviarDadosEAguardarResposta(String mensagemHaSerEnviada) throws Exception;

}
