package br.com.brisaro.aws.nuvem;

import br.com.brisaro.aws.nuvem.model.PostFirmwareRequest;
import br.com.brisaro.aws.nuvem.model.PostFirmwareResult;

/**
 * Interface for accessing atualizacaoautomatica.
 */
public interface BibliotecaAWSBootloader {
    /**
     * Create a builder used to create a synchronous client for this API Gateway
     * service.
     * 
     * @param endpoint
     *        Endpoint to send requests to.
     * @return A builder used to create a {@link BibliotecaAWSBootloader}
     */
    static BibliotecaAWSBootloaderClientBuilder builder(String endpoint) {
        // A new builder is returned on each call, so separate clients can use different endpoints
        // and API keys.
        return new BibliotecaAWSBootloaderClientBuilder(endpoint);
    }

    /**
     * @return Result of the PostFirmware operation returned by the service.
     */
    PostFirmwareResult postFirmware(PostFirmwareRequest postFirmwareRequest);

    /**
     * Shuts down the client.
     */
    void shutdown();
}
