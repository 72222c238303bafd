/*
 * Holds the Output decoded from a POST /firmware response; output returns this so a result can be
 * created and filled in one expression.
 */
package br.com.brisaro.aws.nuvem.model;

import com.amazonaws.opensdk.BaseResult;

/**
 * Resultado da operação POST /firmware.
 */
public class PostFirmwareResult extends BaseResult {

    private Output output;

    public void setOutput(Output output) {
        this.output = output;
    }

    public Output getOutput() {
        return this.output;
    }

    public PostFirmwareResult output(Output output) {
        setOutput(output);
        return this;
    }
}
