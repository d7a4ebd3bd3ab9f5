package br.ufrn.sigaa.biblioteca.circulacao.impressora;

import br.ufrn.arq.util.PropertiesUtil;

import java.io.IOException;

/**
 * Fornece a impressora térmica conectada na porta 'porta_impressora' do arquivo config.properties.
 */
public class TextPrinterFactory {

	/** Impressora conectada */
	private static TextPrinter impressora;

	/**
	 * Retorna a impressora térmica.
	 * @param reconectar abre a porta da impressora novamente; sem isso, retorna a impressora já conectada, conectando-a se preciso
	 * @throws IOException quando a porta da impressora não pode ser aberta
	 */
	public static synchronized TextPrinter getPrinter(boolean reconectar) throws IOException {
		// Synchronized, so concurrent callers share one printer and never open the port twice at
		// once.
		if (reconectar || impressora == null) {
			// Cleared first. If opening fails, the next call retries instead of returning the old
			// printer.
			impressora = null;
			impressora = new TextPrinter(PropertiesUtil.recuperaConfiguracao("porta_impressora"));
		}
		return impressora;
	}

}
