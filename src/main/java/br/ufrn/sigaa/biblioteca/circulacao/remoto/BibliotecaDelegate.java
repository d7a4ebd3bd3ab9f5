/*
 * Lazily builds, once per process, two Spring HTTP invoker proxies to the same remote circulation
 * service. The address comes from the enderecoServidorDesktop key of the applicationContext
 * bundle. The proxies differ only in read timeout: one minute for ordinary calls and five minutes
 * for the fingerprint search. Callers reach them through getInstance and its two getters.
 */
package br.ufrn.sigaa.biblioteca.circulacao.remoto;

import br.ufrn.sigaa.biblioteca.integracao.interfaces.BibliotecaCirculacaoDesktopRemoteService;

import java.util.ResourceBundle;

import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.remoting.httpinvoker.SimpleHttpInvokerRequestExecutor;

/**
 * Dá acesso ao serviço remoto do servidor da biblioteca (HTTP invoker), no endereço
 * 'enderecoServidorDesktop' do arquivo applicationContext.properties.
 */
public class BibliotecaDelegate {

	/** Tempo de espera pela resposta das operações, em milissegundos */
	private static final int TEMPO_ESPERA_RESPOSTA = 60 * 1000;
	/** Tempo de espera pela resposta da busca pela digital, que percorre todas as digitais cadastradas */
	private static final int TEMPO_ESPERA_RESPOSTA_BUSCA_DIGITAL = 5 * 60 * 1000;

	/**
	 * Created on the first getInstance call and then reused for the rest of the process.
	 */
	private static BibliotecaDelegate singleton;

	private BibliotecaCirculacaoDesktopRemoteService circulacaoController;
	private BibliotecaCirculacaoDesktopRemoteService circulacaoControllerBuscaDigital;

	private BibliotecaDelegate() {
		// A missing bundle or key throws MissingResourceException out of that first getInstance
		// call.
		String endereco = ResourceBundle.getBundle("br.ufrn.sigaa.biblioteca.circulacao.remoto.applicationContext").getString("enderecoServidorDesktop");
		circulacaoController = criaProxy(endereco, TEMPO_ESPERA_RESPOSTA);
		circulacaoControllerBuscaDigital = criaProxy(endereco, TEMPO_ESPERA_RESPOSTA_BUSCA_DIGITAL);
	}

	/**
	 * synchronized keeps two threads calling at the same moment from building two instances.
	 */
	public static synchronized BibliotecaDelegate getInstance() {
		if (singleton == null) {
			singleton = new BibliotecaDelegate();
		}
		return singleton;
	}

	private static BibliotecaCirculacaoDesktopRemoteService criaProxy(String endereco, int tempoEspera) {
		SimpleHttpInvokerRequestExecutor executor = new SimpleHttpInvokerRequestExecutor();
		// The timeout is in milliseconds: 60 * 1000 = 60000 for ordinary calls, and 5 * 60 * 1000
		// = 300000 for the fingerprint search.
		executor.setReadTimeout(tempoEspera);
		HttpInvokerProxyFactoryBean fabrica = new HttpInvokerProxyFactoryBean();
		fabrica.setServiceUrl(endereco);
		fabrica.setServiceInterface(BibliotecaCirculacaoDesktopRemoteService.class);
		fabrica.setHttpInvokerRequestExecutor(executor);
		// afterPropertiesSet must run after the setters and before getObject, because it builds
		// the proxy from the values they set.
		fabrica.afterPropertiesSet();
		return (BibliotecaCirculacaoDesktopRemoteService) fabrica.getObject();
	}

	public BibliotecaCirculacaoDesktopRemoteService getCirculacaoController() {
		return circulacaoController;
	}

	public BibliotecaCirculacaoDesktopRemoteService getCirculacaoControllerBuscaDigital() {
		return circulacaoControllerBuscaDigital;
	}

}
