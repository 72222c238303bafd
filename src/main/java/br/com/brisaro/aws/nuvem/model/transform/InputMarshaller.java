/*
 * Writes each string field of an Input into the JSON request body under its API field name. The
 * six descriptors and the single shared instance are built once when the class loads, and every
 * call reuses them.
 */
package br.com.brisaro.aws.nuvem.model.transform;

import br.com.brisaro.aws.nuvem.model.Input;

import com.amazonaws.SdkClientException;
import com.amazonaws.protocol.MarshallLocation;
import com.amazonaws.protocol.MarshallingInfo;
import com.amazonaws.protocol.MarshallingType;
import com.amazonaws.protocol.ProtocolMarshaller;

/**
 * Escreve os campos de {@link Input} no corpo JSON com os nomes da API.
 */
public class InputMarshaller {

    private static final MarshallingInfo<String> KEY_BETA = campo("key_beta");
    private static final MarshallingInfo<String> MODELO = campo("modelo");
    private static final MarshallingInfo<String> NUMERO_SERIE = campo("numero_serie");
    private static final MarshallingInfo<String> REMETENTE = campo("remetente");
    private static final MarshallingInfo<String> VERSAO_ATUAL_FIRMWARE = campo("versao_atual_firmware");
    private static final MarshallingInfo<String> VERSAO_HARDWARE = campo("versao_hardware");

    private static final InputMarshaller instance = new InputMarshaller();

    public static InputMarshaller getInstance() {
        return instance;
    }

    /**
     * Every field goes to the payload as a string, and the name given here is the exact JSON key
     * sent, so changing it changes the wire format.
     */
    private static MarshallingInfo<String> campo(String nome) {
        return MarshallingInfo.builder(MarshallingType.STRING).marshallLocation(MarshallLocation.PAYLOAD)
                .marshallLocationName(nome).build();
    }

    /**
     * A null Input is rejected before any field is written. Any failure while writing is rethrown
     * as SdkClientException with the original message and cause, so callers see one exception
     * type. Fields whose getter returns null are handed to the protocol marshaller as they are.
     */
    public void marshall(Input input, ProtocolMarshaller protocolMarshaller) {
        if (input == null) {
            throw new SdkClientException("Invalid argument passed to marshall(...)");
        }
        try {
            protocolMarshaller.marshall(input.getKeyBeta(), KEY_BETA);
            protocolMarshaller.marshall(input.getModelo(), MODELO);
            protocolMarshaller.marshall(input.getNumeroSerie(), NUMERO_SERIE);
            protocolMarshaller.marshall(input.getRemetente(), REMETENTE);
            protocolMarshaller.marshall(input.getVersaoAtualFirmware(), VERSAO_ATUAL_FIRMWARE);
            protocolMarshaller.marshall(input.getVersaoHardware(), VERSAO_HARDWARE);
        } catch (Exception e) {
            throw new SdkClientException("Unable to marshall request to JSON: " + e.getMessage(), e);
        }
    }
}
