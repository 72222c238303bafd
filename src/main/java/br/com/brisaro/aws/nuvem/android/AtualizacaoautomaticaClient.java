package br.com.brisaro.aws.nuvem.android;

import br.com.brisaro.aws.nuvem.android.model.Input;
import br.com.brisaro.aws.nuvem.android.model.Output;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

/**
 * The endpoint is empty here, so endpoint(String) must be called with the full path before any
 * request.
 */
@Service(endpoint = "")

public interface AtualizacaoautomaticaClient {
    /**
     * Change the endpoint for this client.
     * 
     * @param endpoint The endpoint should contain the entire custom endpoint path
     */
    void endpoint(final String endpoint);

    /**
     * POST /firmware
     *
     * @param apiKey API key sent in the x-api-key header
     * @param body Request body
     * @return Output
     */
    @Operation(
        path = "/firmware",
        method = "POST"
    )
    Output firmwarePost(@Parameter(location = "header", name = "x-api-key") String apiKey,final Input body);
    
    /**
     * The method to execute any arbitrary request with the service running in Amazon API Gateway.
     * 
     * @param request Arbitrary request with the service running in Amazon API Gateway.
     * @return The response.
     */
    ApiResponse execute(ApiRequest request);
    
    
}
