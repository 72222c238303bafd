package br.com.brisaro.aws.nuvem.model;

import br.com.brisaro.aws.nuvem.model.transform.OutputMarshaller;

import com.amazonaws.annotation.SdkInternalApi;
import com.amazonaws.protocol.ProtocolMarshaller;
import com.amazonaws.protocol.StructuredPojo;

import java.io.Serializable;

/**
 * Response model for the SDK client. Its eight fields are kept in the same order in toString,
 * equals and hashCode.
 */
public class Output implements Serializable, Cloneable, StructuredPojo {

    /**
     * Boolean, not boolean, so an absent flag stays null.
     */
    private Boolean atualizar;

    private String checksumArquivo;

    private Integer criticidade;

    private String nomeProduto;

    private String notas;

    private String novaVersaoFirmware;

    private Integer tempo;

    private String url;

    /**
     * Setters store the reference as given, with no validation; null clears a field.
     */
    public void setAtualizar(Boolean atualizar) {
        this.atualizar = atualizar;
    }

    public Boolean getAtualizar() {
        return this.atualizar;
    }

    /**
     *
     * @param atualizar
     * @return Returns a reference to this object so that method calls can be
     *         chained together.
     */

    public Output atualizar(Boolean atualizar) {
        setAtualizar(atualizar);
        return this;
    }

    /**
     * Same value as getAtualizar and may be null, so unboxing it in a condition can throw a
     * NullPointerException.
     */
    public Boolean isAtualizar() {
        return this.atualizar;
    }

    /**
     * Checksum do arquivo
     *
     * @param checksumArquivo
     *        Checksum do arquivo
     */

    public void setChecksumArquivo(String checksumArquivo) {
        this.checksumArquivo = checksumArquivo;
    }

    /**
     * Checksum do arquivo
     *
     * @return Checksum do arquivo
     */

    public String getChecksumArquivo() {
        return this.checksumArquivo;
    }

    /**
     * Checksum do arquivo
     *
     * @param checksumArquivo
     *        Checksum do arquivo
     * @return Returns a reference to this object so that method calls can be
     *         chained together.
     */

    public Output checksumArquivo(String checksumArquivo) {
        setChecksumArquivo(checksumArquivo);
        return this;
    }

    public void setCriticidade(Integer criticidade) {
        this.criticidade = criticidade;
    }

    public Integer getCriticidade() {
        return this.criticidade;
    }

    /**
     *
     * @param criticidade
     * @return Returns a reference to this object so that method calls can be
     *         chained together.
     */

    public Output criticidade(Integer criticidade) {
        setCriticidade(criticidade);
        return this;
    }

    /**
     * Nome do produto
     *
     * @param nomeProduto
     *        Nome do produto
     */

    public void setNomeProduto(String nomeProduto) {
        this.nomeProduto = nomeProduto;
    }

    /**
     * Nome do produto
     *
     * @return Nome do produto
     */

    public String getNomeProduto() {
        return this.nomeProduto;
    }

    /**
     * Nome do produto
     *
     * @param nomeProduto
     *        Nome do produto
     * @return Returns a reference to this object so that method calls can be
     *         chained together.
     */

    public Output nomeProduto(String nomeProduto) {
        setNomeProduto(nomeProduto);
        return this;
    }

    public void setNotas(String notas) {
        this.notas = notas;
    }

    public String getNotas() {
        return this.notas;
    }

    /**
     *
     * @param notas
     * @return Returns a reference to this object so that method calls can be
     *         chained together.
     */

    public Output notas(String notas) {
        setNotas(notas);
        return this;
    }

    public void setNovaVersaoFirmware(String novaVersaoFirmware) {
        this.novaVersaoFirmware = novaVersaoFirmware;
    }

    public String getNovaVersaoFirmware() {
        return this.novaVersaoFirmware;
    }

    /**
     *
     * @param novaVersaoFirmware
     * @return Returns a reference to this object so that method calls can be
     *         chained together.
     */

    public Output novaVersaoFirmware(String novaVersaoFirmware) {
        setNovaVersaoFirmware(novaVersaoFirmware);
        return this;
    }

    public void setTempo(Integer tempo) {
        this.tempo = tempo;
    }

    public Integer getTempo() {
        return this.tempo;
    }

    /**
     *
     * @param tempo
     * @return Returns a reference to this object so that method calls can be
     *         chained together.
     */

    public Output tempo(Integer tempo) {
        setTempo(tempo);
        return this;
    }

    /**
     * Url para Download
     *
     * @param url
     *        Url para Download
     */

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Url para Download
     *
     * @return Url para Download
     */

    public String getUrl() {
        return this.url;
    }

    /**
     * Url para Download
     *
     * @param url
     *        Url para Download
     * @return Returns a reference to this object so that method calls can be
     *         chained together.
     */

    public Output url(String url) {
        setUrl(url);
        return this;
    }

    /**
     * Returns a string representation of this object. This is useful for
     * testing and debugging.
     *
     * @return A string representation of this object.
     *
     * @see java.lang.Object#toString()
     */

    @Override
    public String toString() {
        // Null fields are skipped. A trailing comma appears before "}" when url is null, because
        // only url is written without one.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (getAtualizar() != null)
            sb.append("Atualizar: ").append(getAtualizar()).append(",");
        if (getChecksumArquivo() != null)
            sb.append("ChecksumArquivo: ").append(getChecksumArquivo()).append(",");
        if (getCriticidade() != null)
            sb.append("Criticidade: ").append(getCriticidade()).append(",");
        if (getNomeProduto() != null)
            sb.append("NomeProduto: ").append(getNomeProduto()).append(",");
        if (getNotas() != null)
            sb.append("Notas: ").append(getNotas()).append(",");
        if (getNovaVersaoFirmware() != null)
            sb.append("NovaVersaoFirmware: ").append(getNovaVersaoFirmware()).append(",");
        if (getTempo() != null)
            sb.append("Tempo: ").append(getTempo()).append(",");
        if (getUrl() != null)
            sb.append("Url: ").append(getUrl());
        sb.append("}");
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Same reference is equal at once.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof is false for null, so the check above only returns early.
        if (obj instanceof Output == false)
            return false;
        Output other = (Output) obj;
        // Exactly one side null means unequal; both null falls through as equal for that field.
        if (other.getAtualizar() == null ^ this.getAtualizar() == null)
            return false;
        // Reached only with both sides non-null, so equals is called safely.
        if (other.getAtualizar() != null && other.getAtualizar().equals(this.getAtualizar()) == false)
            return false;
        if (other.getChecksumArquivo() == null ^ this.getChecksumArquivo() == null)
            return false;
        if (other.getChecksumArquivo() != null && other.getChecksumArquivo().equals(this.getChecksumArquivo()) == false)
            return false;
        if (other.getCriticidade() == null ^ this.getCriticidade() == null)
            return false;
        if (other.getCriticidade() != null && other.getCriticidade().equals(this.getCriticidade()) == false)
            return false;
        if (other.getNomeProduto() == null ^ this.getNomeProduto() == null)
            return false;
        if (other.getNomeProduto() != null && other.getNomeProduto().equals(this.getNomeProduto()) == false)
            return false;
        if (other.getNotas() == null ^ this.getNotas() == null)
            return false;
        if (other.getNotas() != null && other.getNotas().equals(this.getNotas()) == false)
            return false;
        if (other.getNovaVersaoFirmware() == null ^ this.getNovaVersaoFirmware() == null)
            return false;
        if (other.getNovaVersaoFirmware() != null && other.getNovaVersaoFirmware().equals(this.getNovaVersaoFirmware()) == false)
            return false;
        if (other.getTempo() == null ^ this.getTempo() == null)
            return false;
        // Integer.equals compares values, so two Integer objects with the same value are equal
        // even when they are different instances.
        if (other.getTempo() != null && other.getTempo().equals(this.getTempo()) == false)
            return false;
        if (other.getUrl() == null ^ this.getUrl() == null)
            return false;
        if (other.getUrl() != null && other.getUrl().equals(this.getUrl()) == false)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 31*h + fieldHash over the eight fields, with null as 0. With all fields null the result
        // is 31^8, which wraps in int arithmetic.
        final int prime = 31;
        int hashCode = 1;

        // The fields must match those compared in equals for the hashCode contract.
        hashCode = prime * hashCode + ((getAtualizar() == null) ? 0 : getAtualizar().hashCode());
        hashCode = prime * hashCode + ((getChecksumArquivo() == null) ? 0 : getChecksumArquivo().hashCode());
        hashCode = prime * hashCode + ((getCriticidade() == null) ? 0 : getCriticidade().hashCode());
        hashCode = prime * hashCode + ((getNomeProduto() == null) ? 0 : getNomeProduto().hashCode());
        hashCode = prime * hashCode + ((getNotas() == null) ? 0 : getNotas().hashCode());
        hashCode = prime * hashCode + ((getNovaVersaoFirmware() == null) ? 0 : getNovaVersaoFirmware().hashCode());
        hashCode = prime * hashCode + ((getTempo() == null) ? 0 : getTempo().hashCode());
        hashCode = prime * hashCode + ((getUrl() == null) ? 0 : getUrl().hashCode());
        return hashCode;
    }

    @Override
    public Output clone() {
        try {
            // Shallow copy; Boolean, Integer and String are immutable, so sharing them is
            // harmless.
            return (Output) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cloneable is implemented, so this branch is unreachable in practice.
            throw new IllegalStateException("Got a CloneNotSupportedException from Object.clone() " + "even though we're Cloneable!", e);
        }
    }

    @SdkInternalApi
    @Override
    public void marshall(ProtocolMarshaller protocolMarshaller) {
        // Wire format is decided by OutputMarshaller, not by the field names here.
        OutputMarshaller.getInstance().marshall(this, protocolMarshaller);
    }

}
