/*
 * Holds the firmware-check response as Gson reads it. Each field is filled from the JSON key named
 * in its SerializedName annotation. A key missing from the response leaves its field null. Getters
 * and setters store and return values without checks or conversion.
 */
package br.com.brisaro.aws.nuvem.android.model;

import com.google.gson.annotations.SerializedName;

public class Output {
  
  
    @SerializedName("nome_produto")
    private String nomeProduto = null;
    @SerializedName("nova_versao_firmware")
    private String novaVersaoFirmware = null;
    /**
     * Boxed Boolean, so an absent atualizar key stays null rather than false. Code such as if
     * (getAtualizar()) throws NullPointerException in that case, so check for null before
     * unboxing.
     */
    @SerializedName("atualizar")
    private Boolean atualizar = null;
    /**
     * Integer rather than int for the same reason: an absent criticidade or tempo reads as null,
     * not 0, and needs a null check before use in arithmetic.
     */
    @SerializedName("criticidade")
    private Integer criticidade = null;
    @SerializedName("tempo")
    private Integer tempo = null;
    /**
     * url and checksum_arquivo arrive as plain strings. Nothing in this class parses or checks
     * them.
     */
    @SerializedName("url")
    private String url = null;
    @SerializedName("checksum_arquivo")
    private String checksumArquivo = null;
    @SerializedName("notas")
    private String notas = null;
    /**
   * Nome do produto
   **/
    public String getNomeProduto() {
        return nomeProduto;
    }
    public void setNomeProduto(String nomeProduto) {
        this.nomeProduto = nomeProduto;
    }

    public String getNovaVersaoFirmware() {
        return novaVersaoFirmware;
    }
    public void setNovaVersaoFirmware(String novaVersaoFirmware) {
        this.novaVersaoFirmware = novaVersaoFirmware;
    }

    public Boolean getAtualizar() {
        return atualizar;
    }
    public void setAtualizar(Boolean atualizar) {
        this.atualizar = atualizar;
    }

    public Integer getCriticidade() {
        return criticidade;
    }
    public void setCriticidade(Integer criticidade) {
        this.criticidade = criticidade;
    }

    public Integer getTempo() {
        return tempo;
    }
    public void setTempo(Integer tempo) {
        this.tempo = tempo;
    }
  /**
   *Url para Download
   **/
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
  /**
   *Checksum do arquivo
   **/
    public String getChecksumArquivo() {
        return checksumArquivo;
    }
    public void setChecksumArquivo(String checksumArquivo) {
        this.checksumArquivo = checksumArquivo;
    }

    public String getNotas() {
        return notas;
    }
    public void setNotas(String notas) {
        this.notas = notas;
    }

}
