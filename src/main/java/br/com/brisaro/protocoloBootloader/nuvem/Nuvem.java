package br.com.brisaro.protocoloBootloader.nuvem;

import br.com.brisaro.aws.nuvem.model.Input;
import br.com.brisaro.aws.nuvem.model.Output;
import br.com.brisaro.protocoloBootloader.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Nuvem {
    private static Nuvem uniqueInstance = null;
    private br.com.brisaro.aws.nuvem.model.Output dadosNuvem;
    private Input input;

    private Nuvem() {
    }
    
    public static synchronized Nuvem getNuvem(){
        if(uniqueInstance == null){
            uniqueInstance = new Nuvem();
        }
        
        return uniqueInstance;
    } 
    
    /**
     * Verificar disponibilidade da internet: primeiro o servidor do endereço que será usado, depois
     * compara com quatro sites, caso algum deles seja acessado o metodo retorna um true informando
     * que tem internet.
     * @param url endereço que será acessado em seguida
     * @return true se o servidor do endereço ou algum dos sites responder
     */
    public boolean isInternetAvailable(String url) {
        try {
            URL endereco = new URL(url);
            int porta = endereco.getPort() != -1 ? endereco.getPort() : ("https".equalsIgnoreCase(endereco.getProtocol()) ? 443 : 80);
            if (isHostAvailable(endereco.getHost(), porta)) {
                return true;
            }
        } catch (IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        if(isHostAvailable("dynupdate.no-ip.com/ip.php")){
            return true;
        }else if(isHostAvailable("google.com")){
            return true;
        }else if(isHostAvailable("pingdom.com")){
            return true;
        }else if(isHostAvailable("amazon.com")){
            return true;
        }else{
            return false;
        }        
    } 
    
    /**
     * Conecta com o host, se conseguir retorna um true
     * @param hostName, endereço URL do host exemplo: www.google.com
     * @return boolean
     */
    private boolean isHostAvailable(String hostName) {
        return isHostAvailable(hostName, 80);
    }

    /**
     * Conecta com o host na porta dada, se conseguir retorna um true
     * @param hostName endereço do host
     * @param port porta
     * @return boolean
     */
    private boolean isHostAvailable(String hostName, int port) {
        try (Socket socket = new Socket()) {
            InetSocketAddress socketAddress = new InetSocketAddress(hostName, port);

            socket.connect(socketAddress, 3000);
            return true;
        } catch (Exception e) {
            return false;
        }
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
            String pastaUsuario = "";
	    if(Util.SISTEMA_OPERACIONAL.toLowerCase().contains("windows")){
                pastaUsuario = "C:\\JFL\\ProgramadorLinhaMonitorada\\Bootloader\\";
                if(!new File(pastaUsuario).exists()){
                    new File(pastaUsuario).mkdirs();
                }
            }
	    
            String nomeArquivoLocal = getDadosRecebidosNuvem().getNomeProduto().replaceAll("\\s", "")+"_"+this.input.getModelo()+"_"+this.input.getVersaoHardware().replaceAll("\\.","")+"_"+getDadosRecebidosNuvem().getNovaVersaoFirmware().replaceAll("\\.","")+".jflalarmes";
            
            File arquivoFinal = new File(pastaUsuario+nomeArquivoLocal);
            File pastaBase = new File(pastaUsuario.isEmpty() ? "." : pastaUsuario);
            if(!estaDentroDaPasta(pastaBase, arquivoFinal)){
                return null;
            }
            //Verificar se arquivo ja foi baixado
            if(arquivoFinal.exists()){
                return arquivoFinal;
            }else{
                if(!isInternetAvailable(stringUrl)){
                    return null;
                }
            }
            
            try (InputStream is = url.openStream(); 
            		FileOutputStream fos = new FileOutputStream(arquivoFinal)) {
                int umByte;  
                while( (umByte = is.read() ) != -1) {  
                   fos.write(umByte);  
                }  
            } catch (IOException ex) {
                // Um download interrompido não fica no disco como se estivesse completo
                arquivoFinal.delete();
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
