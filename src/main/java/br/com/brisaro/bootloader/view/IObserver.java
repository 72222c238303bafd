/*
 * Callback contract for observers notified with text, bytes, or nothing.
 */
package br.com.brisaro.bootloader.view;

public interface IObserver {
   void update(String msg); 
   void update(); 
   void updateSendData();
   void update(byte dados[]);
}
