/*
 * Gives a base implementation of BibliotecaAWSBootloader in which each operation throws
 * UnsupportedOperationException, so a subclass overrides only the calls it supports.
 */
package br.com.brisaro.aws.nuvem;

import br.com.brisaro.aws.nuvem.model.PostFirmwareRequest;
import br.com.brisaro.aws.nuvem.model.PostFirmwareResult;

/**
 * Base implementation of {@code BibliotecaAWSBootloader} whose operations are unsupported.
 */
public class AbstractBibliotecaAWSBootloader implements BibliotecaAWSBootloader {

    /**
     * Protected, so only subclasses and classes in this package can call it.
     */
    protected AbstractBibliotecaAWSBootloader() {
    }

    @Override
    public PostFirmwareResult postFirmware(PostFirmwareRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void shutdown() {
        throw new UnsupportedOperationException();
    }

}
