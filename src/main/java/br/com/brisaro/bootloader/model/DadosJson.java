/*
 * Holds one flat, mutable record of settings as string, list, int and boolean fields, with a
 * getter and setter for each and no other behaviour. The constructor fills fourteen of the fields.
 * The firmware and hardware version strings, the three int sizes and the boolean are left at their
 * Java defaults (null, 0, false) until their setters are called. Nothing here validates, converts
 * or copies a value, so every field holds exactly what the last caller passed in.
 */
package br.com.brisaro.bootloader.model;

import java.util.ArrayList;

public class DadosJson {

    private String versao_arquivo_json;
    private String nome;
    /**
     * Holds the caller's list reference itself, not a copy, so changes made later through either
     * reference are seen by both; it may also be null.
     */
    private ArrayList<String> id;
    private String versao_minima;
    /**
     * Neither this field nor versao_hardware is set by the constructor, so both read as null until
     * their setters run.
     */
    private String versao_firmware;
    private String versao_hardware;
    /**
     * This field and the four that follow it are kept as raw text with no parsing or range check,
     * so any consumer must handle null or malformed values itself.
     */
    private String taxa;
    private String paridade;
    private String databit;
    private String stopbit;
    private String flowcontrol;
    private String chip;
    private String endI;
    private String endF;
    private String comando_espressif;
    private String st_serie;
    /**
     * These three ints default to 0 when their setters are never called, so a stored 0 cannot be
     * told apart from a value that was never set.
     */
    private int tam_pagina_st;
    private int tam_get_response_st;
    private int tam_get_id_response_st;
    /**
     * Defaults to false until setMandar_conectar_duas_vezes is called, since the constructor does
     * not take it.
     */
    private boolean mandar_conectar_duas_vezes;

    /**
     * Accepts null for any argument without checking; the id list is kept by reference.
     */
    public DadosJson(String versao_arquivo_json, String nome, ArrayList<String> id, String versao_minima, String taxa, String paridade,
            String databit, String stopbit, String flowcontrol, String chip, String endI, String endF, String comando_espressif, String st_serie) {
        this.versao_arquivo_json = versao_arquivo_json;
        this.nome = nome;
        this.id = id;
        this.versao_minima = versao_minima;
        this.taxa = taxa;
        this.paridade = paridade;
        this.databit = databit;
        this.stopbit = stopbit;
        this.flowcontrol = flowcontrol;
        this.chip = chip;
        this.endI = endI;
        this.endF = endF;
        this.comando_espressif = comando_espressif;
        this.st_serie = st_serie;
    }

    public String getVersao_arquivo_json() {
        return versao_arquivo_json;
    }

    public void setVersao_arquivo_json(String versao_arquivo_json) {
        this.versao_arquivo_json = versao_arquivo_json;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Returns the stored list directly, so a caller that adds or removes entries changes this
     * object's data.
     */
    public ArrayList<String> getId() {
        return id;
    }

    public void setId(ArrayList<String> id) {
        this.id = id;
    }

    public String getVersao_minima() {
        return versao_minima;
    }

    public void setVersao_minima(String versao_minima) {
        this.versao_minima = versao_minima;
    }

    public String getTaxa() {
        return taxa;
    }

    public void setTaxa(String taxa) {
        this.taxa = taxa;
    }

    public String getParidade() {
        return paridade;
    }

    public void setParidade(String paridade) {
        this.paridade = paridade;
    }

    public String getDatabit() {
        return databit;
    }

    public void setDatabit(String databit) {
        this.databit = databit;
    }

    public String getStopbit() {
        return stopbit;
    }

    public void setStopbit(String stopbit) {
        this.stopbit = stopbit;
    }

    public String getFlowcontrol() {
        return flowcontrol;
    }

    public void setFlowcontrol(String flowcontrol) {
        this.flowcontrol = flowcontrol;
    }

    public String getChip() {
        return chip;
    }

    public void setChip(String chip) {
        this.chip = chip;
    }

    public String getEndI() {
        return endI;
    }

    public void setEndI(String endI) {
        this.endI = endI;
    }

    public String getEndF() {
        return endF;
    }

    public void setEndF(String endF) {
        this.endF = endF;
    }

    public String getComando_espressif() {
        return comando_espressif;
    }

    public void setComando_espressif(String comando_espressif) {
        this.comando_espressif = comando_espressif;
    }

    public String getSt_serie() {
        return st_serie;
    }

    public void setSt_serie(String st_serie) {
        this.st_serie = st_serie;
    }

    public String getVersao_firmware() {
        return versao_firmware;
    }

    public void setVersao_firmware(String versao_firmware) {
        this.versao_firmware = versao_firmware;
    }

    public String getVersao_hardware() {
        return versao_hardware;
    }

    public void setVersao_hardware(String versao_hardware) {
        this.versao_hardware = versao_hardware;
    }

    public int getTam_pagina_st() {
        return tam_pagina_st;
    }

    public void setTam_pagina_st(int tam_pagina_st) {
        this.tam_pagina_st = tam_pagina_st;
    }

    public int getTam_get_response_st() {
        return tam_get_response_st;
    }

    public void setTam_get_response_st(int tam_get_response_st) {
        this.tam_get_response_st = tam_get_response_st;
    }

    public int getTam_get_id_response_st() {
        return tam_get_id_response_st;
    }

    public void setTam_get_id_response_st(int tam_get_id_response_st) {
        this.tam_get_id_response_st = tam_get_id_response_st;
    }

    public boolean getMandar_conectar_duas_vezes() {
        return mandar_conectar_duas_vezes;
    }

    public void setMandar_conectar_duas_vezes(boolean mandar_conectar_duas_vezes) {
        this.mandar_conectar_duas_vezes = mandar_conectar_duas_vezes;
    }

}
