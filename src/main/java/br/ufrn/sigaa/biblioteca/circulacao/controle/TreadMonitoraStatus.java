/*
 * Polls the server every ten seconds and drives the three-state JPanelStatus of the
 * FormEmprestimo. Each pass loads the classpath properties into the system properties and opens a
 * TCP socket to the host and port taken from enderecoServidorDesktop. Only if that succeeds does
 * it download the url_configuracoes file and compare its versao_programa with the local versao
 * bundle entry. The two helpers report through the shared erroComunicacao and erroAtualizacao
 * flags, and run sets the OK status only when both stayed false.
 */
package br.ufrn.sigaa.biblioteca.circulacao.controle;

import br.ufrn.sigaa.biblioteca.circulacao.gui.FormEmprestimo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Thread que monitora o status do servidor, comunicação e atualização.
 */
public class TreadMonitoraStatus extends Thread {
	
	/** Formulário principal */
	private FormEmprestimo form;
	
	/**
	 * Set by verificaErroComunicacao when the socket connect fails; reset to false at the start of
	 * each pass.
	 */
	private boolean erroComunicacao = false;
	/**
	 * Set by verificaErroAtualizacao on a version mismatch or any failure while fetching; reset
	 * each pass.
	 */
	private boolean erroAtualizacao = false;
	
	/** Bundle para obter a versão local */
	private ResourceBundle bundle = ResourceBundle.getBundle("br.ufrn.sigaa.biblioteca.circulacao.versao");
	
	public TreadMonitoraStatus(FormEmprestimo form) {
		this.form = form;
	}
	
	@Override
	public void run() {
		while (true) {
			try {
				// The wait comes before the check, so the first check happens ten seconds after
				// the thread starts.
				sleep(10 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Clearing both flags first keeps a failure from the previous pass from blocking the
			// OK status now.
			erroComunicacao = false;
			erroAtualizacao = false;
			
			Properties properties = System.getProperties();
			try (InputStream arquivo = ClassLoader.getSystemResourceAsStream("br/ufrn/sigaa/biblioteca/circulacao/remoto/applicationContext.properties")) {
				properties.load(arquivo);
				String urlServidor = properties.getProperty("enderecoServidorDesktop");
				verificaErroComunicacao(urlServidor);
				
				// The update check is skipped while the server is unreachable, so the panel keeps
				// the no-communication state set by the helper.
				if(!erroComunicacao){
					String urlAtualizacao = properties.getProperty("url_configuracoes");
					verificaErroAtualizacao(urlAtualizacao);
					if(!erroAtualizacao){
						form.getJPanelStatus().setStatusOK();
					}
				}
				
			} catch (IOException e) {
			} catch (Exception e) {
				// Catches unchecked failures such as a missing enderecoServidorDesktop key
				// (NullPointerException) or a non-numeric port; an IOException, caught just above,
				// leaves the status unchanged.
				form.getJPanelStatus().setStatusSemComunicacao();
			} 			
		}
	}

	/**
	 * Verifica se tem erro de comunicação com o servidor.
	 * 
	 * @param urlServidor
	 * @throws IOException
	 */
	private void verificaErroComunicacao(String urlServidor) throws IOException {
		String enderecoConectar = "";
		int porta = 80;
		if (urlServidor.contains("http://")){
			enderecoConectar = urlServidor.substring(urlServidor.indexOf("http://") + "http://".length(), urlServidor.length());
		}else {
			enderecoConectar = urlServidor;
		}
		if (enderecoConectar.contains(":")) {
			String[] temp = enderecoConectar.split(":");
			enderecoConectar = temp[0];
			// Continuing the example, the split gives host "biblio" and "8080/sigaa", which is cut
			// at the first "/" to port 8080.
			porta = Integer.valueOf(temp[1].subSequence(0, temp[1].contains("/")?temp[1].indexOf("/"):temp[1].length()).toString());
		} else {
			// Without a colon the port stays 80 and only the path is cut, so "biblio/sigaa" gives
			// host "biblio".
			enderecoConectar = enderecoConectar.subSequence(0, enderecoConectar.contains("/")?enderecoConectar.indexOf("/"):enderecoConectar.length()).toString();
		}
		Socket socket = null;
		try {
			socket = new Socket();
			InetSocketAddress endPoint = new InetSocketAddress(enderecoConectar,porta);
			// Only checks that a TCP connection opens within 2000 ms; nothing is sent over it.
			socket.connect(endPoint, 2000);
	    } catch (Exception ex){
	    	erroComunicacao=true;
	    	form.getJPanelStatus().setStatusSemComunicacao();
	    } finally {
	    	if (socket != null) {
	    		socket.close();
	    	}
	    }
	}
	
	/**
	 * Downloads the remote properties and compares versao_programa with the local versao, ignoring
	 * case. Any exception, including a bad URL or a missing bundle key, is treated like a mismatch
	 * and marks the panel as not updated.
	 */
	private void verificaErroAtualizacao(String urlAtualizacao) throws IOException {
		InputStreamReader inputArquivoConfiguracao = null;
		try{
			URL urlLinkVersao = new URL(urlAtualizacao);
			inputArquivoConfiguracao = new InputStreamReader(urlLinkVersao.openConnection().getInputStream());
			Properties propertiesConfiguracao = new Properties();
			propertiesConfiguracao.load(inputArquivoConfiguracao);
			inputArquivoConfiguracao.close();
			String versaoAtual = propertiesConfiguracao.getProperty("versao_programa");
			String versaoLocal = bundle.getString("versao");			
			if (versaoLocal != null && versaoAtual != null && !versaoLocal.equalsIgnoreCase(versaoAtual)) {
				erroAtualizacao = true;
				form.getJPanelStatus().setStatusNaoAtualizado();
			}
		}catch(Exception ex){
			erroAtualizacao = true;
			form.getJPanelStatus().setStatusNaoAtualizado();
		} finally {
			if(inputArquivoConfiguracao != null){
				inputArquivoConfiguracao.close();
			}
		}
	}
	
}
