/*
 * Turns a PostFirmwareRequest into the SDK's HTTP request. The operation descriptor fixes method
 * POST, path /firmware and the API Gateway protocol. The API key goes into the x-api-key header
 * and the Input becomes the whole JSON body. Each call takes a fresh protocol marshaller from the
 * shared factory and must run start, fields, finish in that order.
 */
package br.com.brisaro.aws.nuvem.model.transform;

import br.com.brisaro.aws.nuvem.model.PostFirmwareRequest;

import com.amazonaws.Request;
import com.amazonaws.SdkClientException;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.opensdk.protect.protocol.ApiGatewayProtocolFactoryImpl;
import com.amazonaws.protocol.MarshallLocation;
import com.amazonaws.protocol.MarshallingInfo;
import com.amazonaws.protocol.MarshallingType;
import com.amazonaws.protocol.OperationInfo;
import com.amazonaws.protocol.Protocol;
import com.amazonaws.protocol.ProtocolRequestMarshaller;
import com.amazonaws.protocol.StructuredPojo;
import com.amazonaws.transform.Marshaller;

/**
 * Monta a requisição HTTP de POST /firmware: chave no cabeçalho x-api-key e a entrada no corpo.
 */
public class PostFirmwareRequestProtocolMarshaller implements Marshaller<Request<PostFirmwareRequest>, PostFirmwareRequest> {

    private static final OperationInfo OPERACAO = OperationInfo.builder().protocol(Protocol.API_GATEWAY)
            .requestUri("/firmware").httpMethodName(HttpMethodName.POST).hasExplicitPayloadMember(true)
            .hasPayloadMembers(true).serviceName("BibliotecaAWSBootloader").build();

    private static final MarshallingInfo<String> API_KEY = MarshallingInfo.builder(MarshallingType.STRING)
            .marshallLocation(MarshallLocation.HEADER).marshallLocationName("x-api-key").build();

    /**
     * Marked as the explicit payload member with no location name, so the Input object is the body
     * itself rather than a field inside it. This agrees with hasExplicitPayloadMember in the
     * operation descriptor.
     */
    private static final MarshallingInfo<StructuredPojo> INPUT = MarshallingInfo.builder(MarshallingType.STRUCTURED)
            .marshallLocation(MarshallLocation.PAYLOAD).isExplicitPayloadMember(true).build();

    private final ApiGatewayProtocolFactoryImpl protocolFactory;

    public PostFirmwareRequestProtocolMarshaller(ApiGatewayProtocolFactoryImpl protocolFactory) {
        this.protocolFactory = protocolFactory;
    }

    @Override
    public Request<PostFirmwareRequest> marshall(PostFirmwareRequest postFirmwareRequest) {
        if (postFirmwareRequest == null) {
            throw new SdkClientException("Invalid argument passed to marshall(...)");
        }
        try {
            // A new protocol marshaller per call keeps one request's header and body apart from
            // another's. startMarshalling must come before any field, and finishMarshalling
            // returns the finished request. A null request fails earlier, and any failure here is
            // wrapped in SdkClientException with its cause.
            ProtocolRequestMarshaller<PostFirmwareRequest> marshaller = protocolFactory.createProtocolMarshaller(OPERACAO, postFirmwareRequest);
            marshaller.startMarshalling();
            marshaller.marshall(postFirmwareRequest.getApiKey(), API_KEY);
            marshaller.marshall(postFirmwareRequest.getInput(), INPUT);
            return marshaller.finishMarshalling();
        } catch (Exception e) {
            throw new SdkClientException("Unable to marshall request to JSON: " + e.getMessage(), e);
        }
    }
}
