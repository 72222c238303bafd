/*
 * A process-wide singleton that keeps the last firmware request and reply sent through the Android
 * client and uses them to download the firmware into Util.CAMINHO_ARQUIVOS_ANDROID.
 * AWSApiGateway.getResultByPostInputBody fills both fields, and baixarArquivo must run after it
 * because the file name comes from them. A file already present under that name is returned
 * without a download.
 */
package br.com.brisaro.protocoloBootloader.nuvem;

import br.com.brisaro.aws.nuvem.android.model.Input;
import br.com.brisaro.aws.nuvem.android.model.Output;
import br.com.brisaro.protocoloBootloader.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NuvemAndroid {
    private static NuvemAndroid uniqueInstance = null;
    private br.com.brisaro.aws.nuvem.android.model.Output dadosNuvem;
    private br.com.brisaro.aws.nuvem.android.model.Input input;

    private NuvemAndroid() {
    }
      
    public static synchronized NuvemAndroid getNuvem(){
        if(uniqueInstance == null){
            uniqueInstance = new NuvemAndroid();
        }
        
        return uniqueInstance;
    } 
    
    /**
     * Baixar o arquivo para maquina do usuario
     * 
     * @param stringUrl endereço do arquivo
     * @return arquivo baixado, ou null em caso de falha
     */
    public File baixarArquivo(String stringUrl){
        try{                 
            URL url = new URL(stringUrl);
            String pastaUsuario = Util.CAMINHO_ARQUIVOS_ANDROID;
            // Creates the folder, with any missing parents, on first use.
            if(!new File(pastaUsuario).exists()){
                new File(pastaUsuario).mkdirs();
            }
	    
            // Joins the product name without whitespace, the model, and the hardware and new
            // firmware versions without dots: Central X, M1, 1.0 and 2.3.4 give
            // CentralX_M1_10_234.jflalarmes.
            String nomeArquivoLocal = getDadosRecebidosNuvem().getNomeProduto().replaceAll("\\s", "")+"_"+this.input.getModelo()+"_"+this.input.getVersaoHardware().replaceAll("\\.","")+"_"+getDadosRecebidosNuvem().getNovaVersaoFirmware().replaceAll("\\.","")+".jflalarmes";
            
            File arquivoFinal = new File(pastaUsuario+"/"+nomeArquivoLocal);
            // Canonical paths are compared, so a name that resolves outside the folder returns
            // null instead of being written.
            if(!estaDentroDaPasta(new File(pastaUsuario+"/"), arquivoFinal)){
                return null;
            }
            //Verificar se arquivo ja foi baixado
            if(arquivoFinal.exists()){
                return arquivoFinal;
            }
            
            try (InputStream is = url.openStream(); 
            		FileOutputStream fos = new FileOutputStream(arquivoFinal)) {
                int umByte;  
                // Copies one byte at a time until read returns -1 at end of stream.
                while( (umByte = is.read() ) != -1) {  
                   fos.write(umByte);  
                }  
            } catch (IOException ex) {
                // Um download interrompido não fica no disco como se estivesse completo
                arquivoFinal.delete();
                // Rethrown so the outer handler logs it and returns null.
                throw ex;
            }
            
            return arquivoFinal;
        }catch (IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    private static boolean estaDentroDaPasta(File pasta, File arquivo) throws IOException {
        String base = pasta.getCanonicalPath();
        // The trailing separator stops a sibling folder such as files2 from matching base files.
        if(!base.endsWith(File.separator)){
            base = base + File.separator;
        }
        return arquivo.getCanonicalPath().startsWith(base);
    }

    protected void setDadosRecebidosNuvem(Output dadosNuvem) {
        this.dadosNuvem = dadosNuvem;
    }

    public Output getDadosRecebidosNuvem() {
        return this.dadosNuvem;
    }

    protected void setDadosEnviadosNuvem(Input input) {
        this.input = input;
    }
}
