package br.com.brisaro.protocoloBootloader.pacote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Classe que representa um pacote. Para montar um pacote é necessário passar o
 * array de dados que se deseja enviar. A classe adiciona os bytes
 * adicionais ao pacote são eles: "STX", "STX", "CRC" e "ETX".
 * Pacote de dados: 1 - STX (2 bytes) indicam o início do pacote. 2 - DADOS
 * (X bytes) são os dados enviados pelo computador. 3 - CRC (1 byte) complemento
 * de dois da soma dos dados. 4 - ETX (1 byte) campo terminação do pacote.
 * Nos dados e no CRC, os bytes iguais a DLE, STX ou ETX são precedidos por um
 * DLE.
 */
public class PacotePic18 {

    /**
     * Byte CABECALHO do pacote.
     */
    public static final byte STX = (byte) 0x55;

    /**
     * Byte indicador de final do pacote.
     */
    public static final byte ETX = (byte) 0x04;

    /**
     * Byte para checar no início do filtro para inserir ou retirar os DLEs
     * adicionais contido no pacote.
     */
    public static final byte DLE = 0x05;

    /**
     * Indica se o envio do comando é critografado.
     *
     * Para habilitar a criptografia basta colocar o COMANDO_CRIPTOGRAFADO
     * como true.
     */
    public static boolean COMANDO_CRIPTOGRAFADO = true;

    public PacotePic18() {
    }

    /**
     * Adiciona os bytes adicionais ao pacote. São adicionados 2 bytes STX
     * antes dos dados, o CRC após os dados, os DLEs necessários e um ETX
     * no final.
     *
     * @param dados com o pacote a ser montado.
     * @return o pacote montado.
     */
    public byte[] empacotar(byte[] dados) {
        /* Calcula o CRC do pacote. */
        byte[] dadoComCrc = new byte[dados.length + 1];
        byte checksum = calcularCRC16(dados);
        System.arraycopy(dados, 0, dadoComCrc, 0, dados.length);
        dadoComCrc[dadoComCrc.length - 1] = checksum;

        /* Insere os DLEs no pacote. */
        dados = retirarOuInserirDLE(false, dadoComCrc);

        byte[] auxDados = new byte[dados.length + 3];  // aloca o pacote montado 
        int i;
        try {
            auxDados[0] = STX;
            auxDados[1] = STX;
            for (i = 2; i <= dados.length + 1; i++) {  // copia os dados
                auxDados[i] = dados[i - 2];
            }

            auxDados[i] = ETX;

            return auxDados;
        } catch (Exception ex) {
            return auxDados;
        }
    }

    /**
     * Retira os bytes adicionais do pacote. Ele verifica os dois STX iniciais,
     * o ETX final e o CRC. Caso esteja correto, retorna os dados do pacote.
     *
     * @param mensagem com o pacote.
     * @return os dados do pacote, ou null se o pacote for inválido.
     */
    public byte[] desempacotar(byte[] mensagem) {
        List<byte[]> listDados = new ArrayList<>();

        /* verifica se os os primeiros bytes são referentes ao cabeçalho */
        if (mensagem.length >= 4 && mensagem[0] == STX && mensagem[1] == STX && mensagem[mensagem.length - 1] == ETX) {
            byte[] auxMensagem = Arrays.copyOfRange(mensagem, 2, mensagem.length - 2);
            /* verifica validade por meio do CRC */
            if (verificarValidadeDePacote(auxMensagem, mensagem[mensagem.length - 2])) {
                listDados.add(auxMensagem);
            }
        }

        if (listDados.isEmpty()) {
            return null;
        } else {
            return listDados.get(0);
        }
    }

    /**
     * Calcula o CRC16 do pacote, utilizado no computador e no produto para fins
     * de comparação. Então o algoritmo é exatamente o mesmo adotado pelo
     * produto. O CRC16 também pode ser chamado de Two´s Complement
     * (Complemento de Dois).
     *
     * @param mensagem pacote com os dados para calcular CRC16.
     * @return two´s complement do comando.
     */
    private byte calcularCRC16(byte[] mensagem) {
        int checksum = 0;
        for (int i = 0; i < mensagem.length; i++) {
            checksum += mensagem[i];
        }

        checksum ^= 0xFF; // complemento
        checksum += 1; // somar 1 ao complemento
        checksum &= 0xFF; // obtenho o valor correspondente em 8 bits 

        return (byte) checksum;
    }

    /**
     * Verifica se o CRC do pacote é valido.
     *
     * @param mensagem com o comando, porém sem o comando do CRC16.
     * @param crcDoComando crc contido no pacote do comando.
     * @return se o comando é ou não valido. true para comando válido e false
     * para alguma inconsistência nos dados do comando.
     */
    private boolean verificarValidadeDePacote(byte[] mensagem, byte crcDoComando) {
        return (calcularCRC16(mensagem) == crcDoComando);
    }

    /**
     * Faz a troca dos dígitos menos significativos com os mais significativos,
     * Ex.: 1000.0010 --> 0010.1000 que em números decimais convertendo para
     * sem sinal (unsigned) são 130 e 40, respectivamente. A conversão para sem
     * sinal é necessária para o java realizar estas operações de bits
     * corretamente.
     *
     * @param ch byte de entrada.
     * @return byte com a troca de dígitos.
     */
    private byte swap(byte ch) {
        return (byte) ((Byte.toUnsignedInt(ch) >> 4) | (byte) (Byte.toUnsignedInt(ch) << 4));
    }

    /**
     * Rotaciona o byte de entrada em 1 bit para esquerda, ex.: 0010.1000
     * (valor em decimal 40, sendo sem sinal) --> 0101.0000 (valor em decimal 80
     * sem sinal). O MSB (dígito mais significativo) é
     * movido para o LSB (dígito menos significativo), ainda segundo o ex.:
     * 1001.0000 (valor em decimal igual a 144, sem sinal) --> 0010.0001 (valor
     * em decimal 33 sem sinal). A conversão para sem sinal é necessária para o
     * java realizar estas operações de bits corretamente.
     *
     * @param ch byte de entrada.
     * @return byte rotacionado.
     */
    private byte rotateOneBitLeft(byte ch) {
        return (byte) ((Byte.toUnsignedInt(ch) >> 7) | (byte) (Byte.toUnsignedInt(ch) << 1));
    }

    /**
     * Rotaciona o byte de entrada em 1 bit para direita, ex.: 0010.1000
     * (valor em decimal 40, em sem sinal) --> 0001.0100 (valor em decimal 20
     * sem sinal). Como nenhum bit é perdido, o LSB é movido para o MSB, por exemplo
     * 0001.0001 (valor em decimal 17) --> 1000.1000 (valor em decimal 136 sem
     * sinal). A conversão para sem sinal é necessária para o java realizar
     * estas operações de bits corretamente.
     *
     * @param ch byte de entrada.
     * @return byte rotacionado.
     */
    private byte rotateOneBitRight(byte ch) {
        return (byte) ((Byte.toUnsignedInt(ch) >> 1) | (byte) (Byte.toUnsignedInt(ch) << 7));
    }

    /**
     * Realiza a criptografia do comando. Não utiliza nenhuma chave para
     * criptografar, apenas aplica a função de rotacionar um bit para direita
     * e a função de swap (trocar dígitos menos significativos com os mais
     * significativos) em todo o comando. Só é aplicada se o campo
     * COMANDO_CRIPTOGRAFADO for true.
     *
     * @param comando a ser recebido a criptografia.
     * @return o comando criptografado.
     */
    public byte[] criptografarComando(byte[] comando) {
        if (COMANDO_CRIPTOGRAFADO) {
            for (int i = 0; i < comando.length; i++) {
                comando[i] = swap((rotateOneBitRight(comando[i])));
            }
        }
        return comando;
    }

    /**
     * Realiza a descriptografia do comando. Não utiliza nenhuma chave para
     * descriptografar, apenas aplica a função de swap (trocar dígitos menos
     * significativos com os mais significativos), e a função de rotacionar um
     * bit para esquerda em todo o comando. Só é aplicada se o campo
     * COMANDO_CRIPTOGRAFADO for true.
     *
     * @param comando a ser recebido a descriptografia.
     * @return o comando descriptografado.
     */
    public byte[] descriptografarComando(byte[] comando) {
        if (COMANDO_CRIPTOGRAFADO) {
            for (int i = 0; i < comando.length; i++) {
                comando[i] = rotateOneBitLeft(swap((comando[i])));
            }
        }

        return comando;
    }

    /**
     * Retira ou adiciona o caractere DLE em todo o pacote contendo o
     * comando a ser enviado ou recebido do computador.
     *
     * @param retirar ou inserir. true para retirar e false para inserir o DLE.
     * @param comando a ser inserido ou retirado os DLEs.
     * @return o comando final, já com os DLEs inseridos ou retirados.
     */
    public byte[] retirarOuInserirDLE(boolean retirar, byte[] comando) {
        if (retirar) {
            ByteArrayInputStream input = new ByteArrayInputStream(comando);
            byte[] result = new byte[comando.length];
            int index = 0;
            while (input.available() > 0) {
                byte b = (byte) input.read();
                if (b == DLE) {
                    byte next = (byte) input.read();
                    if (next == DLE || next == STX || next == ETX) {
                        result[index++] = next;
                    } else {
                        result[index++] = b;
                        result[index++] = next;
                    }
                } else {
                    result[index++] = b;
                }
            }
            return Arrays.copyOf(result, index);
        } else {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            for (byte b : comando) {
                if (b == DLE || b == STX || b == ETX) {
                    output.write(DLE);
                }
                output.write(b);
            }
            return output.toByteArray();
        }

    }//fim do metodo retirarOuInserirDLE

}//fim da classe PacotePic18
