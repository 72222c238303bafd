/*
 * Carries errors for the firmware client. The message is kept in its own field, which the SDK can
 * replace through setMessage. getMessage returns that field, not the message the superclass got in
 * the constructor. HTTP error metadata is attached after construction through the fluent
 * sdkHttpMetadata setter and stays null until then.
 */
package br.com.brisaro.aws.nuvem.model;

import com.amazonaws.SdkBaseException;
import com.amazonaws.annotation.SdkInternalApi;
import com.amazonaws.opensdk.SdkErrorHttpMetadata;
import com.amazonaws.opensdk.internal.BaseException;

/**
 * Base exception for the atualizacaoautomatica service client.
 */
public class BibliotecaAWSBootloaderException extends SdkBaseException implements BaseException {

    private static final long serialVersionUID = 1L;

    private SdkErrorHttpMetadata sdkHttpMetadata;

    private String message;

    public BibliotecaAWSBootloaderException(String message) {
        super(message);
        this.message = message;
    }

    @Override
    public BibliotecaAWSBootloaderException sdkHttpMetadata(SdkErrorHttpMetadata sdkHttpMetadata) {
        this.sdkHttpMetadata = sdkHttpMetadata;
        return this;
    }

    @Override
    public SdkErrorHttpMetadata sdkHttpMetadata() {
        return sdkHttpMetadata;
    }

    @Override
    @SdkInternalApi
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }
}
