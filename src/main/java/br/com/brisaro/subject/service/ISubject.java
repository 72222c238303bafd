package br.com.brisaro.subject.service;

import br.com.brisaro.bootloader.view.IObserver;

/**
 * Sujeito observado pelas telas: registra os observadores e os avisa de mensagens recebidas e
 * enviadas.
 */
public interface ISubject {

    void registerObserver(IObserver o);

    void removeObserver(IObserver o);

    void removeAllObservers();

    void notifyObservers();

    void notifyObservers(byte[] dados);

    void notifyObservers(String msg);

    void notifyObserversSendData();
}
