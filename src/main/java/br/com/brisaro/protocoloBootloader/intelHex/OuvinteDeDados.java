package br.com.brisaro.protocoloBootloader.intelHex;

/**
 * Ouvinte para os eventos gerados pela classe IntelHexAnalisador.
 */
public interface OuvinteDeDados {

    /**
     * Método chamado quando um grupo de dados for interpretado.
     *
     * @param endereco endereço do grupo de dados
     * @param dado bytes do grupo de dados
     */
    public void dado(long endereco, byte[] dado);
    
   /**
    * Método chamado quando encontrado o final do arquivo.
   */
    public void eof();
}
