/*
 * Holds the firmware-check request body for the Android API Gateway client. Gson writes each field
 * under the JSON key in its SerializedName annotation, so renaming a Java field leaves the JSON
 * unchanged. Every field starts null, and the setters store values without checks. With Gson's
 * default settings, null fields are left out of the JSON.
 */
package br.com.brisaro.aws.nuvem.android.model;

import com.google.gson.annotations.SerializedName;

public class Input {
  
  
    /**
     * The annotation values, not the field names, are the JSON keys written for this object.
     * Changing one changes the body that firmwarePost sends.
     */
    @SerializedName("modelo")
    private String modelo = null;
    @SerializedName("numero_serie")
    private String numeroSerie = null;
    @SerializedName("versao_hardware")
    private String versaoHardware = null;
    @SerializedName("versao_atual_firmware")
    private String versaoAtualFirmware = null;
    @SerializedName("remetente")
    private String remetente = null;
    @SerializedName("key_beta")
    private String keyBeta = null;

    public String getModelo() {
        return modelo;
    }
    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getNumeroSerie() {
        return numeroSerie;
    }
    public void setNumeroSerie(String numeroSerie) {
        this.numeroSerie = numeroSerie;
    }

    public String getVersaoHardware() {
        return versaoHardware;
    }
    public void setVersaoHardware(String versaoHardware) {
        this.versaoHardware = versaoHardware;
    }

    public String getVersaoAtualFirmware() {
        return versaoAtualFirmware;
    }
    public void setVersaoAtualFirmware(String versaoAtualFirmware) {
        this.versaoAtualFirmware = versaoAtualFirmware;
    }

    public String getRemetente() {
        return remetente;
    }
    public void setRemetente(String remetente) {
        this.remetente = remetente;
    }

    public String getKeyBeta() {
        return keyBeta;
    }
    public void setKeyBeta(String keyBeta) {
        this.keyBeta = keyBeta;
    }

}
