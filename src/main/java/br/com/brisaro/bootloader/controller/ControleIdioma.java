/*
 * Declares the method giving the language code used to choose translation bundles.
 */
package br.com.brisaro.bootloader.controller;

public interface ControleIdioma {

    String getIdiomaDoSistema() throws Exception;
}
