package br.ufrn.arq.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Classe para auxiliar na gera&ccedil;&atilde;o de arquivos com sufixo Properties
 *
 *
 */
public class PropertiesUtil {
	
	/** Nome do arquivo que guarda informações de configuração da aplicação de circulação da biblioteca */
	private static final String NOME_ARQUIVO_CONFIGURACAO_BIBLIOTECA = "config.properties";
	/** Properties da aplicação de circulação */
	private static Properties properties = new Properties();
	
	/**
	 * Atualiza o arquivo de configuração inserindo uma nova configuração
	 * 
	 * @param configuracao
	 * 		Nome da configuração a ser gravada no arquivo de propriedades
	 * @param valor
	 * 		Valor a ser associado a configuração
	 */
	public static void gravaConfiguracao(String configuracao, String valor) {

		// This read must run before the FileOutputStream below, which truncates the file when it
		// opens.
		Map<String, String> propriedades = recuperaPropriedadesArquivoConfiguracao();
		
		// Arquivo de configuração a ser gravado
		File f = new File(NOME_ARQUIVO_CONFIGURACAO_BIBLIOTECA);
		
			try {
				FileOutputStream fos = new FileOutputStream(f);
				
				Set<String> keys = propriedades.keySet();
				for (String key: keys) {
					// properties is the same static object that
					// recuperaPropriedadesArquivoConfiguracao loaded into, and it is never
					// cleared, so keys from earlier loads or writes are stored again too.
					properties.setProperty(key, propriedades.get(key));
				}
			
				//adiciona a propriedade
				properties.setProperty(configuracao, valor);
				//escreve o arquivo
				properties.store(fos, "");
				fos.close();
			} catch (Exception ex) {
				// Failures are only printed, and the caller gets no sign that the value was not
				// saved.
				ex.printStackTrace();
			}
	}
	
	/**
	 * Recupera o valor de uma determinada propriedade do arquivo de configuração
	 * @param configuracao
	 * 		Nome da propriedade
	 */
	public static String recuperaConfiguracao(String configuracao) {
		String valor = null;
		FileInputStream in = null;
		
		try {
			
			File f = new File(NOME_ARQUIVO_CONFIGURACAO_BIBLIOTECA);
			if (f.exists()) {
				in = new FileInputStream(f);
				// load merges into the static properties and overwrites only the keys present in
				// the file.
				properties.load(in);
				valor = properties.getProperty(configuracao);
			} else {
				// Cria arquivo de configuração caso o mesmo não exista
				FileOutputStream fos = new FileOutputStream(f);
				// Writes whatever properties holds, possibly nothing, and the method then returns
				// null.
				properties.store(fos, "Arquivo que guarda as configurações da aplicação de circulação");
				fos.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
			try {
			in.close();
			} catch (IOException e1) {
			}	
			}
		}		
			
		return valor;
	}
	
	/**
	 * Recupera propriedades do arquivo de configuração 
	 */
	private static Map<String, String> recuperaPropriedadesArquivoConfiguracao() {
		File f = new File(NOME_ARQUIVO_CONFIGURACAO_BIBLIOTECA);
		Map<String, String> propriedades = new HashMap<String, String>();
		FileInputStream in = null;
		
		try {
			if (f.exists()) {
				in = new FileInputStream(f);
				properties.load(in);
				Set<Object> keys = properties.keySet();
				for (Object key: keys) {
					propriedades.put((String)key, properties.getProperty((String)key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		if (in != null) {
		try {
		in.close();
		} catch (IOException e1) {}
		}
		}		
			
		return propriedades;
	}

}
