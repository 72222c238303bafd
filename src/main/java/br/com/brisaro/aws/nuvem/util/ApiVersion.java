package br.com.brisaro.aws.nuvem.util;

/**
 * Versões da API de atualização. O endereço e a chave de cada uma vêm das propriedades de
 * sistema "api.&lt;versão&gt;.endpoint" e "api.&lt;versão&gt;.chave".
 */
public enum ApiVersion {
    PRODUCAO;

    /**
     * @return endereço da API, com o caminho do estágio
     */
    public String getEndpoint() {
        return this.lerPropriedade("endpoint");
    }

    /**
     * @return chave da API, enviada no cabeçalho x-api-key
     */
    public String getApiKey() {
        return this.lerPropriedade("chave");
    }

    private String lerPropriedade(String sufixo) {
        String nome = "api." + this.name().toLowerCase() + "." + sufixo;
        String valor = System.getProperty(nome);
        if (valor == null || valor.isBlank()) {
            throw new IllegalStateException("Propriedade de sistema " + nome + " não configurada");
        }
        return valor;
    }
}
