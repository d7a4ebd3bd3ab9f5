/*
 * Runs forever in the background, every ten minutes reading the local version from the versao
 * bundle and the url_configuracoes key from a classpath properties file. It downloads the
 * properties file at that URL and compares its versao_programa with the local value. When they
 * differ it posts a message on the FormEmprestimo and sets its status panel to not updated;
 * nothing in this class sets it back.
 */
package br.ufrn.sigaa.biblioteca.circulacao.controle;

import br.ufrn.sigaa.biblioteca.circulacao.gui.FormEmprestimo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Thread responsável por verificar novas versões do Biblioteca circulação, 
 * comparando a versão local com a versão informada no arquivo de configurações do servidor.
 */
public class ThreadVersao extends Thread {

	/** Formulário principal */
	private FormEmprestimo form;	
	
	/** Bundle para obter a versão local */
	private ResourceBundle bundle = ResourceBundle.getBundle("br.ufrn.sigaa.biblioteca.circulacao.versao");
	
	/**
	 * @param form Formulário principal (FormEmprestimo)
	 */
	public ThreadVersao(FormEmprestimo form) {
		this.form = form;		
	}
	
	/**
	 * Verifica as novas versões
	 */
	public void run() {
		while (true) { 
			System.out.println("[LOG] Verificando se existe nova versão...");
			try {
				String versaoLocal = bundle.getString("versao");
				Properties properties = System.getProperties();
				try (InputStream arquivo = ClassLoader.getSystemResourceAsStream("br/ufrn/sigaa/biblioteca/circulacao/remoto/applicationContext.properties")) {
					// The classpath file is loaded into the JVM-wide system properties object, so
					// its keys are merged there and reloaded on every pass.
					properties.load(arquivo);
				}
				String urlConfiguracoes = properties.getProperty("url_configuracoes");
				URL urlLinkVersao = new URL(urlConfiguracoes);
				Properties propertiesConfiguracao = new Properties();
				try (InputStreamReader inputArquivoConfiguracao = new InputStreamReader(urlLinkVersao.openConnection().getInputStream())) {
					propertiesConfiguracao.load(inputArquivoConfiguracao);
				}
				String versaoAtual = propertiesConfiguracao.getProperty("versao_programa");
				// The comparison ignores case, so "1.2A" equals "1.2a"; a missing versao_programa
				// on the server skips the warning.
				if (versaoLocal != null && versaoAtual != null && !versaoLocal.equalsIgnoreCase(versaoAtual)) {
					form.addMensagem("Há uma nova versão do sistema disponível. Feche o programa e o execute novamente para que a versão seja atualizada.", true);
					form.getJPanelStatus().setStatusNaoAtualizado();
				}
			} catch (IOException e) {
				// MalformedURLException is an IOException, so a bad or empty URL also ends here
				// and the loop keeps running.
				System.out.println("[ERRO] Não foi possível obter o link para verificar as atualizações do desktop ...");
			} finally {
				try {
					// Because this is in finally, a failed check still waits 10 * 60 * 1000 =
					// 600000 ms (ten minutes); an interrupt only cuts the wait short and the loop
					// goes on.
					sleep(10 * 60 * 1000);
				} catch (InterruptedException e) { }
			}
		}
	}
}
