/*
 * Builds the synchronous client for the firmware API. The endpoint string from
 * BibliotecaAWSBootloader.builder is set as the configured endpoint and is also kept to derive the
 * default URI. build receives the parameters the SDK assembled and returns a new
 * BibliotecaAWSBootloaderClient. Call apiKey before build. The class is marked not thread-safe, so
 * use one builder from one thread.
 */
package br.com.brisaro.aws.nuvem;

import com.amazonaws.Protocol;
import com.amazonaws.annotation.NotThreadSafe;
import com.amazonaws.client.AwsSyncClientParams;
import com.amazonaws.opensdk.internal.config.ApiGatewayClientConfigurationFactory;
import com.amazonaws.opensdk.protect.client.SdkSyncClientBuilder;
import com.amazonaws.util.RuntimeHttpUtils;

import java.net.URI;

@NotThreadSafe
public final class BibliotecaAWSBootloaderClientBuilder
        extends SdkSyncClientBuilder<BibliotecaAWSBootloaderClientBuilder, BibliotecaAWSBootloader> {

    private static final String DEFAULT_REGION = "us-east-1";
    /**
     * Stored only so defaultEndpoint can rebuild a URI from it.
     */
    private final String endpoint;

    BibliotecaAWSBootloaderClientBuilder(String endpoint) {
        super(new ApiGatewayClientConfigurationFactory());
        setEndpoint(endpoint);
        this.endpoint = endpoint;
    }

    @Override
    public void setApiKey(String apiKey) {
        super.setApiKey(apiKey);
    }

    public BibliotecaAWSBootloaderClientBuilder apiKey(String apiKey) {
        setApiKey(apiKey);
        return this;
    }

    @Override
    protected BibliotecaAWSBootloader build(AwsSyncClientParams clientParams) {
        return new BibliotecaAWSBootloaderClient(clientParams);
    }

    /**
     * @return Endpoint to use when none is explicitly configured.
     */
    @Override
    protected URI defaultEndpoint() {

        return RuntimeHttpUtils.toUri(endpoint.replaceAll("https://", ""), Protocol.HTTPS);
    }

    /**
     * @return The default SDK region to use when none is explicitly
     *         set.
     */
    @Override
    protected String defaultRegion() {
        return DEFAULT_REGION;
    }
}
