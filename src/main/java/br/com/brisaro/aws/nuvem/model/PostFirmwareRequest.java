/*
 * Carries the two parts of a POST /firmware call: the Input for the body and the API key for the
 * header. Each has a setter, a getter and a fluent variant that returns this, so a request can be
 * built in one chained expression.
 */
package br.com.brisaro.aws.nuvem.model;

import com.amazonaws.opensdk.BaseRequest;

/**
 * Requisição da operação POST /firmware.
 */
public class PostFirmwareRequest extends BaseRequest {

    private Input input;
    private String apiKey;

    public void setInput(Input input) {
        this.input = input;
    }

    public Input getInput() {
        return this.input;
    }

    public PostFirmwareRequest input(Input input) {
        setInput(input);
        return this;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public PostFirmwareRequest apiKey(String apiKey) {
        setApiKey(apiKey);
        return this;
    }

    /**
     * Narrows the copy made by BaseRequest to this type; how deep it copies is decided by
     * BaseRequest.
     */
    @Override
    public PostFirmwareRequest clone() {
        return (PostFirmwareRequest) super.clone();
    }
}
