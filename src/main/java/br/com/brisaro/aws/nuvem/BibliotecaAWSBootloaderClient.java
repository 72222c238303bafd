/*
 * Sends the POST /firmware call through the AWS SDK client handler. postFirmware pairs a request
 * marshaller built on the shared protocol factory with a JSON response handler that fills a
 * PostFirmwareResult, and with an error handler that declares no error shapes. The handler is
 * created once from the sync client parameters and serves every call until shutdown releases it.
 */
package br.com.brisaro.aws.nuvem;

import br.com.brisaro.aws.nuvem.model.BibliotecaAWSBootloaderException;
import br.com.brisaro.aws.nuvem.model.PostFirmwareRequest;
import br.com.brisaro.aws.nuvem.model.PostFirmwareResult;
import br.com.brisaro.aws.nuvem.model.transform.PostFirmwareRequestProtocolMarshaller;
import br.com.brisaro.aws.nuvem.model.transform.PostFirmwareResultJsonUnmarshaller;

import com.amazonaws.client.AwsSyncClientParams;
import com.amazonaws.client.ClientExecutionParams;
import com.amazonaws.client.ClientHandler;
import com.amazonaws.client.ClientHandlerParams;
import com.amazonaws.opensdk.protect.client.SdkClientHandler;
import com.amazonaws.opensdk.protect.protocol.ApiGatewayProtocolFactoryImpl;
import com.amazonaws.protocol.json.JsonClientMetadata;
import com.amazonaws.protocol.json.JsonErrorResponseMetadata;
import com.amazonaws.protocol.json.JsonErrorShapeMetadata;
import com.amazonaws.protocol.json.JsonOperationMetadata;

import java.util.ArrayList;

/**
 * Cliente da API de atualização sobre o aws-java-sdk-opensdk.
 */
class BibliotecaAWSBootloaderClient extends AbstractBibliotecaAWSBootloader {

    private final ClientHandler clientHandler;

    /**
     * The same factory feeds the marshaller and both response handlers, so JSON protocol 1.1
     * without CBOR or Ion applies to requests and responses alike. Service errors are raised with
     * BibliotecaAWSBootloaderException as their base class.
     */
    private final ApiGatewayProtocolFactoryImpl protocolFactory = new ApiGatewayProtocolFactoryImpl(
            new JsonClientMetadata().withProtocolVersion("1.1").withSupportsCbor(false).withSupportsIon(false)
                    .withBaseServiceExceptionClass(BibliotecaAWSBootloaderException.class));

    BibliotecaAWSBootloaderClient(AwsSyncClientParams clientParams) {
        this.clientHandler = new SdkClientHandler(new ClientHandlerParams().withClientParams(clientParams));
    }

    @Override
    public PostFirmwareResult postFirmware(PostFirmwareRequest postFirmwareRequest) {
        // Payload JSON set to true hands the whole response body to
        // PostFirmwareResultJsonUnmarshaller. The empty error shape list leaves every service
        // error to the base exception class.
        return clientHandler.execute(new ClientExecutionParams<PostFirmwareRequest, PostFirmwareResult>()
                .withMarshaller(new PostFirmwareRequestProtocolMarshaller(protocolFactory))
                .withResponseHandler(protocolFactory.createResponseHandler(
                        new JsonOperationMetadata().withPayloadJson(true).withHasStreamingSuccessResponse(false),
                        new PostFirmwareResultJsonUnmarshaller()))
                .withErrorResponseHandler(protocolFactory.createErrorResponseHandler(
                        new JsonErrorResponseMetadata().withErrorShapes(new ArrayList<JsonErrorShapeMetadata>())))
                .withInput(postFirmwareRequest));
    }

    @Override
    public void shutdown() {
        clientHandler.shutdown();
    }
}
