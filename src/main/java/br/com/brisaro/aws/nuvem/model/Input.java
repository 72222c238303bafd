/*
 * Holds the PostFirmware request for the SDK client. The six string fields are set through plain
 * setters or chained fluent methods. marshall hands the object to InputMarshaller, which writes it
 * into the protocol request. equals and hashCode compare all six fields and treat nulls
 * consistently, so requests with the same values match in sets and maps. Nothing is validated, and
 * any field may stay null.
 */
package br.com.brisaro.aws.nuvem.model;

import br.com.brisaro.aws.nuvem.model.transform.InputMarshaller;

import com.amazonaws.annotation.SdkInternalApi;
import com.amazonaws.protocol.ProtocolMarshaller;
import com.amazonaws.protocol.StructuredPojo;

import java.io.Serializable;

/**
 * Every field is an immutable String, so the shallow copy from clone shares nothing that either
 * copy can change.
 */
public class Input implements Serializable, Cloneable, StructuredPojo {

    /**
     * Fields appear in alphabetical order, the same order toString, equals and hashCode use. A new
     * field must be added to all three.
     */
    private String keyBeta;

    private String modelo;

    private String numeroSerie;

    private String remetente;

    private String versaoAtualFirmware;

    private String versaoHardware;

    public void setKeyBeta(String keyBeta) {
        this.keyBeta = keyBeta;
    }

    public String getKeyBeta() {
        return this.keyBeta;
    }

    /**
     *
     * @param keyBeta
     * @return Returns a reference to this object so that method calls can be
     *         chained together.
     */

    public Input keyBeta(String keyBeta) {
        setKeyBeta(keyBeta);
        return this;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getModelo() {
        return this.modelo;
    }

    /**
     *
     * @param modelo
     * @return Returns a reference to this object so that method calls can be
     *         chained together.
     */

    public Input modelo(String modelo) {
        setModelo(modelo);
        return this;
    }

    public void setNumeroSerie(String numeroSerie) {
        this.numeroSerie = numeroSerie;
    }

    public String getNumeroSerie() {
        return this.numeroSerie;
    }

    /**
     *
     * @param numeroSerie
     * @return Returns a reference to this object so that method calls can be
     *         chained together.
     */

    public Input numeroSerie(String numeroSerie) {
        setNumeroSerie(numeroSerie);
        return this;
    }

    public void setRemetente(String remetente) {
        this.remetente = remetente;
    }

    public String getRemetente() {
        return this.remetente;
    }

    /**
     *
     * @param remetente
     * @return Returns a reference to this object so that method calls can be
     *         chained together.
     */

    public Input remetente(String remetente) {
        setRemetente(remetente);
        return this;
    }

    public void setVersaoAtualFirmware(String versaoAtualFirmware) {
        this.versaoAtualFirmware = versaoAtualFirmware;
    }

    public String getVersaoAtualFirmware() {
        return this.versaoAtualFirmware;
    }

    /**
     *
     * @param versaoAtualFirmware
     * @return Returns a reference to this object so that method calls can be
     *         chained together.
     */

    public Input versaoAtualFirmware(String versaoAtualFirmware) {
        setVersaoAtualFirmware(versaoAtualFirmware);
        return this;
    }

    public void setVersaoHardware(String versaoHardware) {
        this.versaoHardware = versaoHardware;
    }

    public String getVersaoHardware() {
        return this.versaoHardware;
    }

    /**
     *
     * @param versaoHardware
     * @return Returns a reference to this object so that method calls can be
     *         chained together.
     */

    public Input versaoHardware(String versaoHardware) {
        setVersaoHardware(versaoHardware);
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
        // Appends only non-null fields, each as "Name: value,". The last field gets no comma, so
        // when versaoHardware is null the text ends with a comma. For example, only modelo "X" set
        // gives "{Modelo: X,}".
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (getKeyBeta() != null)
            sb.append("KeyBeta: ").append(getKeyBeta()).append(",");
        if (getModelo() != null)
            sb.append("Modelo: ").append(getModelo()).append(",");
        if (getNumeroSerie() != null)
            sb.append("NumeroSerie: ").append(getNumeroSerie()).append(",");
        if (getRemetente() != null)
            sb.append("Remetente: ").append(getRemetente()).append(",");
        if (getVersaoAtualFirmware() != null)
            sb.append("VersaoAtualFirmware: ").append(getVersaoAtualFirmware()).append(",");
        if (getVersaoHardware() != null)
            sb.append("VersaoHardware: ").append(getVersaoHardware());
        sb.append("}");
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof also accepts subclasses of Input.
        if (obj instanceof Input == false)
            return false;
        Input other = (Input) obj;
        // The XOR returns false when exactly one side is null. The next check compares only when
        // both are non-null, so two nulls count as equal.
        if (other.getKeyBeta() == null ^ this.getKeyBeta() == null)
            return false;
        if (other.getKeyBeta() != null && other.getKeyBeta().equals(this.getKeyBeta()) == false)
            return false;
        if (other.getModelo() == null ^ this.getModelo() == null)
            return false;
        if (other.getModelo() != null && other.getModelo().equals(this.getModelo()) == false)
            return false;
        if (other.getNumeroSerie() == null ^ this.getNumeroSerie() == null)
            return false;
        if (other.getNumeroSerie() != null && other.getNumeroSerie().equals(this.getNumeroSerie()) == false)
            return false;
        if (other.getRemetente() == null ^ this.getRemetente() == null)
            return false;
        if (other.getRemetente() != null && other.getRemetente().equals(this.getRemetente()) == false)
            return false;
        if (other.getVersaoAtualFirmware() == null ^ this.getVersaoAtualFirmware() == null)
            return false;
        if (other.getVersaoAtualFirmware() != null && other.getVersaoAtualFirmware().equals(this.getVersaoAtualFirmware()) == false)
            return false;
        if (other.getVersaoHardware() == null ^ this.getVersaoHardware() == null)
            return false;
        if (other.getVersaoHardware() != null && other.getVersaoHardware().equals(this.getVersaoHardware()) == false)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31, counting null as 0, in the same order equals
        // checks them, so equal objects give equal hashes. Example: with only modelo "a" (hash
        // 97), 1 becomes 31, then 1058, then 32798, 1016738, 31518878 and finally 977085218.
        // Longer strings overflow int and wrap silently.
        final int prime = 31;
        int hashCode = 1;

        hashCode = prime * hashCode + ((getKeyBeta() == null) ? 0 : getKeyBeta().hashCode());
        hashCode = prime * hashCode + ((getModelo() == null) ? 0 : getModelo().hashCode());
        hashCode = prime * hashCode + ((getNumeroSerie() == null) ? 0 : getNumeroSerie().hashCode());
        hashCode = prime * hashCode + ((getRemetente() == null) ? 0 : getRemetente().hashCode());
        hashCode = prime * hashCode + ((getVersaoAtualFirmware() == null) ? 0 : getVersaoAtualFirmware().hashCode());
        hashCode = prime * hashCode + ((getVersaoHardware() == null) ? 0 : getVersaoHardware().hashCode());
        return hashCode;
    }

    @Override
    public Input clone() {
        try {
            // Object.clone copies the field references. The class implements Cloneable, so the
            // checked exception is not expected, and the catch rethrows it as an unchecked
            // IllegalStateException so callers need no try block.
            return (Input) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException("Got a CloneNotSupportedException from Object.clone() " + "even though we're Cloneable!", e);
        }
    }

    @SdkInternalApi
    @Override
    public void marshall(ProtocolMarshaller protocolMarshaller) {
        // Delegates to the instance returned by InputMarshaller.getInstance(). The JSON names the
        // fields get are decided there, not in this class.
        InputMarshaller.getInstance().marshall(this, protocolMarshaller);
    }
}
