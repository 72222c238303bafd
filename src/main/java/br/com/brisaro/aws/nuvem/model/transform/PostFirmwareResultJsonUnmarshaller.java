package br.com.brisaro.aws.nuvem.model.transform;

import br.com.brisaro.aws.nuvem.model.PostFirmwareResult;

import com.amazonaws.transform.JsonUnmarshallerContext;
import com.amazonaws.transform.Unmarshaller;

/**
 * Lê a resposta de POST /firmware: o corpo inteiro é a saída.
 */
public class PostFirmwareResultJsonUnmarshaller implements Unmarshaller<PostFirmwareResult, JsonUnmarshallerContext> {

    @Override
    public PostFirmwareResult unmarshall(JsonUnmarshallerContext context) throws Exception {
        return new PostFirmwareResult().output(new OutputJsonUnmarshaller().unmarshall(context));
    }
}
