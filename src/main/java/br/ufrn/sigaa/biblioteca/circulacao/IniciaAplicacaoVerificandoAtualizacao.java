/*
 * Starts the library circulation client in two phases chosen by the argument count. A start with
 * no arguments reads bundled properties into the system properties and fetches a remote
 * configuration that gives the library base URL, the application jar URL and the published
 * version. It then saves the jar name to config.properties, refreshes ./lib, and downloads the jar
 * when it is missing or its version differs. Finally it starts a new JVM on that jar with one
 * marker argument and exits. A start with any argument skips every check and launches the
 * circulation application. The fields hold remote values shared by later steps, and the progress
 * window must exist before any download writes to it.
 */
package br.ufrn.sigaa.biblioteca.circulacao;

import br.ufrn.arq.util.LogUtils;
import br.ufrn.arq.util.StringUtils;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaProgresso;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JOptionPane;

public class IniciaAplicacaoVerificandoAtualizacao {

	/**
	 * Base URL for library downloads, joined with "/" and the file name; stays null when the
	 * remote configuration cannot be read.
	 */
	private String enderecoLibs;
	/**
	 * Full URL of the application jar; its last path segment becomes nomeArquivoJar.
	 */
	private String enderecoJar;
	/**
	 * Version published remotely, compared case-insensitively with the bundled "versao" key.
	 */
	private String versaoAtual;
	/**
	 * Jar file name relative to the working directory, taken from the remote URL or, on failure,
	 * from config.properties.
	 */
	private String nomeArquivoJar;

	private final String PASTA_BIBLIOTECAS = "./lib";
	/**
	 * Progress window shared by the download methods; baixarBiblioteca uses it without a null
	 * check, so a window must be created before each batch.
	 */
	private JanelaProgresso jp;

	public static void main(String[] args) {
		IniciaAplicacaoVerificandoAtualizacao aplicacaoInical = new IniciaAplicacaoVerificandoAtualizacao();
		aplicacaoInical.iniciaProcessoConfiguracao(args);
	}

	public void iniciaProcessoConfiguracao(String[] args) {
		Properties properties = System.getProperties();

		try {

			// Any argument at all marks the relaunched child process, since the parent always
			// passes one.
			boolean usuarioInicicouAplicacao = args.length == 0;

			LogUtils.inicarLog( !usuarioInicicouAplicacao);

			// Merging into the system properties makes classpath_aplicacao and url_configuracoes
			// available from the bundled file.
			properties.load(ClassLoader
					.getSystemResourceAsStream("br/ufrn/sigaa/biblioteca/circulacao/remoto/applicationContext.properties"));

			String classPathAplicacao = properties.getProperty("classpath_aplicacao");

			if (usuarioInicicouAplicacao) {

				LogUtils.logarCabecalho();
				LogUtils.imprimirLinhasEmBranco(2);

				String urlConfiguracoes = properties.getProperty("url_configuracoes");

				try {
					// Any IOException here, including a jar URL whose name does not end in ".jar",
					// falls through to the saved-name fallback below.
					Properties propertiesConfiguracao = extrairInformacoesArquivoConfiguracoes(urlConfiguracoes);

					enderecoLibs = propertiesConfiguracao.getProperty("endereco_libs");
					enderecoJar = propertiesConfiguracao.getProperty("endereco_jar");
					versaoAtual = propertiesConfiguracao.getProperty("versao_programa");
					nomeArquivoJar = extraiNomeArquivoModuloCirculacao(enderecoJar);

					// Saving the name lets a later start without network access still find the jar
					// to run.
					persisteNomeArquivoJar();

				} catch (IOException ioe) {
					LogUtils.logarOperacoes(" Erro ao tentar conectar ao endereço para verificar as atualizações da aplicação: "
							+ urlConfiguracoes, TipoLog.ERRO);
					JOptionPane
							.showMessageDialog(
									null,
									" Erro ao tentar conectar ao endereço para verificar as atualizações da aplicação: "
											+ urlConfiguracoes,
									"Problema ao baixar atualizações",
									JOptionPane.ERROR_MESSAGE);

					LogUtils.logarOperacoes(" Tentando executar o último nome de arquivo ", TipoLog.INFORMACAO);
					// On this path versaoAtual stays null, so houveAtualizacaoDeVersao later
					// returns false and no jar download is tried.
					recuperaNomeArquivoJar();
					LogUtils.logarOperacoes(" Executar o arquivo: " + nomeArquivoJar, TipoLog.INFORMACAO);

					if (StringUtils.isEmpty(nomeArquivoJar)) {
						LogUtils.logarOperacoes(" Não foi possível obter o nome do arquivo salvo para executar a aplicação: "
								+ nomeArquivoJar, TipoLog.ERRO);
						// Without a jar name there is nothing to relaunch; the outer finally still
						// ends the log.
						return;
					}

				}

				// Runs even after the fallback, before the version check, so both share the same
				// progress-window field.
				verificarAtualizacaoLibs();

				boolean hoveAtualizacaoDeVersao = houveAtualizacaoDeVersao(versaoAtual, nomeArquivoJar);

				if (hoveAtualizacaoDeVersao) {
					atualizaVersaoJarBiblioteca(enderecoJar, versaoAtual);
				}

				LogUtils.logarOperacoes(" Verificações realizadas, executar novamente como classpath configurado ",
						TipoLog.INFORMACAO);

				// Relança a aplicação com um argumento, para que a nova execução pule as verificações
				String[] comando = { "java", "-Djava.library.path=" + classPathAplicacao, "-jar", nomeArquivoJar,
						"comClassePathConfigurado" };

				LogUtils.logarOperacoes(String.join(" ", comando), TipoLog.INFORMACAO);

				// exec does not wait for the child, so the parent exits at once and the child runs
				// on alone with java.library.path set to classpath_aplicacao.
				Runtime.getRuntime().exec(comando);

				// Called explicitly because System.exit stops the JVM before the finally block
				// below could run.
				LogUtils.finalizarLog();
				System.exit(0);

			}

			else {
				LogUtils.logarOperacoes(" ******** Executando com o classpath configurado e atualizações realizadas ******** ",
						TipoLog.INFORMACAO);
				LogUtils.logarOperacoes(" ClassPath: " + classPathAplicacao, TipoLog.INFORMACAO);
				// The marker argument is passed through to the application along with any others.
				BibliotecaCirculacao.launch(BibliotecaCirculacao.class, args);
			}

		} catch (IOException ioe) {
			LogUtils.logarOperacoes(" Nao foi possivel obter o link para verificar as atualizações do desktop."
					+ ioe.getMessage(), TipoLog.ERRO);

		} finally {
			LogUtils.finalizarLog();
		}

	}

	/**
	 * Rewrites config.properties with every existing entry plus nomeArquivoJarAplicacao, so other
	 * saved keys survive; write errors are only printed.
	 */
	private void persisteNomeArquivoJar() {
		LogUtils.logarOperacoes(" Persistindo o nome do arquivo: " + nomeArquivoJar, TipoLog.INFORMACAO);

		// Read before the FileOutputStream is opened, because opening it truncates the file.
		Map<String, String> propriedades = recuperaPropriedadesArquivoConfiguracao();

		Properties properties = new Properties();
		File f = new File("config.properties");

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(f);

			Set<String> keys = propriedades.keySet();
			for (String key : keys) {
				properties.setProperty(key, propriedades.get(key));
			}

			properties.setProperty("nomeArquivoJarAplicacao", this.nomeArquivoJar);

			properties.store(fos, "");

			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}


	/**
	 * Copies config.properties into a map; returns an empty map when the file is absent or cannot
	 * be read.
	 */
	private Map<String, String> recuperaPropriedadesArquivoConfiguracao() {
		Properties properties = new Properties();
		Map<String, String> propriedades = new HashMap<String, String>();
		FileInputStream in = null;

		try {

			File f = new File("config.properties");

			if (f.exists()) {

				in = new FileInputStream(f);
				properties.load(in);

				Set<Object> keys = properties.keySet();

				for (Object key : keys) {
					propriedades.put((String) key, properties.getProperty((String) key));
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return propriedades;
	}

	/**
	 * Leaves nomeArquivoJar unchanged when the file is absent, unreadable or lacks the key.
	 */
	private void recuperaNomeArquivoJar() {

		Properties properties = new Properties();
		FileInputStream in = null;

		try {

			File f = new File("config.properties");

			if (f.exists()) {

				in = new FileInputStream(f);
				properties.load(in);

				nomeArquivoJar = properties.getProperty("nomeArquivoJarAplicacao");

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * Parses the whole response as properties using the platform's default charset; the reader is
	 * closed only when loading succeeds.
	 */
	private Properties extrairInformacoesArquivoConfiguracoes(String urlConfiguracoes) throws MalformedURLException,
			IOException {
		URL urlLinkVersao = new URL(urlConfiguracoes);
		InputStreamReader inputArquivoConfiguracao = new InputStreamReader(urlLinkVersao.openConnection()
				.getInputStream());

		Properties propertiesConfiguracao = new Properties();
		propertiesConfiguracao.load(inputArquivoConfiguracao);
		inputArquivoConfiguracao.close();
		return propertiesConfiguracao;
	}

	private String extraiNomeArquivoModuloCirculacao(String linkEnderecoBaixarJar) throws IOException {

		String arquivoJar = linkEnderecoBaixarJar.substring(linkEnderecoBaixarJar.lastIndexOf("/") + 1,
				linkEnderecoBaixarJar.length());

		if (arquivoJar != null && arquivoJar.endsWith(".jar")) {
			return arquivoJar;
		} else {

			// Rejecting names not ending in ".jar" sends the caller into its saved-name fallback.
			throw new IOException();

		}

	}



	/**
	 * Compares each entry of the bundled list with ./lib by name and exact length, downloads each
	 * mismatch, and shows one error dialog if any download failed.
	 */
	public void verificarAtualizacaoLibs() {

		LogUtils.logarOperacoes(" Verificando libs necessárias para a aplicação executar ", TipoLog.INFORMACAO);

		File pasta = new File(PASTA_BIBLIOTECAS);

		if (!pasta.exists()) {
			LogUtils.logarOperacoes(" Criando diretório para guardar as lib localmente ", TipoLog.INFORMACAO);
			pasta.mkdir();
		}

		// When ./lib exists as a regular file, the whole check is skipped.
		if (!pasta.isFile()) {

			File[] arquivosJarDaPastaLib = pasta.listFiles();

			Map<String, File> infoBibliotecaLocais = new HashMap<String, File>();

			for (File arquivoJar : arquivosJarDaPastaLib) {
				infoBibliotecaLocais.put(arquivoJar.getName(), arquivoJar);
			}

			ResourceBundle properties = ResourceBundle.getBundle("br.ufrn.sigaa.biblioteca.circulacao.bibliotecas");
			String informacoesTodasbibliotecas = properties.getString("bibliotecas");
			// Entries have the form "name,size" separated by ";", for example
			// "a.jar,1200;b.jar,800".
			String[] infoArquivosBibliotecas = informacoesTodasbibliotecas.split(";");

			try {

				iniciaJanelaProgressoParaTodasAsLibs(infoArquivosBibliotecas);

				boolean ocorreuErroBaixarBibliotecas = false;

				for (String infoArquivoBiblioteca : infoArquivosBibliotecas) {
					String[] auxBiblioteca = infoArquivoBiblioteca.split(",");

					String nomeArquivoBiblioteca = auxBiblioteca[0];
					// Parsed with Integer.parseInt, so a size above Integer.MAX_VALUE throws
					// NumberFormatException.
					long tamanhoArquivoBiblioteca = Integer.parseInt(auxBiblioteca[1]);

					if (!bibliotecaExisteLocalmente(nomeArquivoBiblioteca, tamanhoArquivoBiblioteca,
							infoBibliotecaLocais)) {
						boolean conseguiuAtualizar = baixarBiblioteca(nomeArquivoBiblioteca);

						if (!conseguiuAtualizar) {
							// The loop continues after a failure, so the other libraries are still
							// attempted.
							ocorreuErroBaixarBibliotecas = true;
						}

					}

				}

				if (ocorreuErroBaixarBibliotecas) {
					JOptionPane
							.showMessageDialog(
									null,
									" Não foi possível baixar um arquivo necessário para a aplicação funcionar. Verifica sua conexão de rede. ",
									"Problema ao baixar atualizações",
									JOptionPane.ERROR_MESSAGE);
				}

			} finally {


				// Runs even if parsing throws, so the window never stays open.
				if (jp != null) {
					jp.setVisible(false);
					jp.dispose();
				}

			}
		}

	}

	/**
	 * A file with the right name but a different length counts as missing, so a partial download
	 * is fetched again on the next start.
	 */
	public boolean bibliotecaExisteLocalmente(String nomeBiblioteca, long tamanho, Map<String, File> bibliotecas) {
		File biblioteca = bibliotecas.get(nomeBiblioteca);

		if (biblioteca != null) {
			if (tamanho == biblioteca.length()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Streams the file into ./lib under the same name, overwriting any existing copy, and advances
	 * the progress window by each chunk read; returns false on any IOException.
	 */
	public boolean baixarBiblioteca(String nomeBiblioteca) {

		LogUtils.logarOperacoes(" Baixando lib: " + enderecoLibs + "/" + nomeBiblioteca, TipoLog.INFORMACAO);

		FileOutputStream out = null;
		DataInputStream in = null;
		try {

			URL urlJar = new URL(enderecoLibs + "/" + nomeBiblioteca);
			URLConnection con = urlJar.openConnection();

			// Copies in 50 KB chunks.
			byte[] buffer = new byte[1024 * 50];
			out = new FileOutputStream(new File(PASTA_BIBLIOTECAS + "/" + nomeBiblioteca));
			in = new DataInputStream(con.getInputStream());
			int lidos = 0;

			while ((lidos = in.read(buffer)) != -1) {
				out.write(buffer, 0, lidos);
				jp.atualizaProgresso(lidos);
			}

			return true;

		} catch (IOException ex) {
			LogUtils.logarOperacoes("Não foi possível baixar um arquivo necessário para a aplicação executar: "
					+ enderecoLibs + "/" + nomeBiblioteca, TipoLog.ERRO);

			LogUtils.logarOperacoes(ex.getMessage(), TipoLog.ERRO);
			return false;
		}

		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException ioex) {
				LogUtils.logarOperacoes(" Erro ao fechar conexão." + ioex.getMessage(), TipoLog.ERRO);
			}

		}
	}



	/**
	 * Example: with the jar present, bundled "1.2" against remote "1.2" returns false, while "1.3"
	 * returns true; a missing jar returns true whatever the versions are.
	 */
	private boolean houveAtualizacaoDeVersao(String versaoAtual,String nomeArquivoJar) throws IOException {


		if(versaoAtual == null || nomeArquivoJar == null){
			LogUtils.logarOperacoes(" Não foi possível verificar as atualizações, tentando executar sem atualizar ",
					TipoLog.ERRO);
			return false;
		}


		// The local version comes from the launcher's own classpath resource, not from the
		// downloaded jar.
		ResourceBundle properties = ResourceBundle.getBundle("br.ufrn.sigaa.biblioteca.circulacao.versao");
		String versaoLocal = properties.getString("versao");

		File file = new File(nomeArquivoJar);

		if (!file.exists()) {
			LogUtils.logarOperacoes("  Não foi encontrado o arquivo " + nomeArquivoJar + ", baixa-lo novamente ",
					TipoLog.INFORMACAO);
			return true;

		}

		if (versaoLocal != null && versaoAtual != null && versaoLocal.equalsIgnoreCase(versaoAtual)) {

			LogUtils.logarOperacoes("  Versão local: " + versaoLocal + " igual a versão atual: " + versaoAtual
					+ ". Vai executar sem baixar nova versão da aplicação.", TipoLog.INFORMACAO);

			return false;

		} else {

			LogUtils.logarOperacoes("  Versão local: " + versaoLocal
					+ " diferente da versão atual. Vai baixar nova versão: " + versaoAtual, TipoLog.INFORMACAO);

			return true;
		}

	}

	/**
	 * Buffers the whole download in memory and writes the jar only if at least one byte arrived,
	 * so an empty response leaves the existing jar untouched.
	 */
	private boolean atualizaVersaoJarBiblioteca(String urlArquivoJar, String novaVersao) {


		LogUtils.logarOperacoes("Baixando jar da aplicação de: " + urlArquivoJar,TipoLog.INFORMACAO);
		URL urlJar = null;
		URLConnection con = null;
		if (urlArquivoJar != null) {

			try {

				urlJar = new URL(urlArquivoJar);

				con = urlJar.openConnection();

				// The window is sized by the reported content length, which the connection gives
				// as -1 when unknown.
				jp = new JanelaProgresso(con.getContentLength());

				byte[] buffer = new byte[1024 * 50];
				ByteArrayOutputStream outputStreamTemp = new ByteArrayOutputStream();
				DataInputStream in = new DataInputStream(con.getInputStream());
				int lidos = 0;

				while ((lidos = in.read(buffer)) != -1) {
					outputStreamTemp.write(buffer, 0, lidos);
					jp.atualizaProgresso(lidos);
				}

				in.close();
				outputStreamTemp.close();

				jp.setVisible(false);
				jp.dispose();

				if (outputStreamTemp.size() > 0) {
					LogUtils.logarOperacoes("Atualizando versão local para a versão: " + novaVersao,
							TipoLog.INFORMACAO);
					FileOutputStream out = new FileOutputStream(
							new File(extraiNomeArquivoModuloCirculacao(enderecoJar)));
					out.write(outputStreamTemp.toByteArray());
					out.close();
					return true;
				}

				LogUtils.logarOperacoes(
						" Não foi possível atualizar para a nova versão da aplicação, tamanho do arquivo baixado foi: "
								+ outputStreamTemp.size(), TipoLog.ERRO);
				return false;

			} catch (IOException ex) {

				LogUtils.logarOperacoes(" Não foi possivel baixar a versão " + novaVersao + " do endereço :    "
						+ urlArquivoJar, TipoLog.ERRO);
				LogUtils.logarOperacoes(ex.getMessage(), TipoLog.ERRO);
				JOptionPane
						.showMessageDialog(
								null,
								"Não foi possível baixar a nova versão da aplicação de circulação da biblioteca. Verifique sua conexão com a internet ou as permissão para executar programas do seu Sistema Operacional.",
								"Problema ao baixar atualizações", JOptionPane.ERROR_MESSAGE);
				if (jp != null) {
					jp.setVisible(false);
					jp.dispose();
				}
				return false;

			}
		}

		// Reached only when urlArquivoJar is null.
		LogUtils.logarOperacoes(
				"Foi detectada uma nova versão da aplicacao de circulaçãoo, mas não foi possivel obter o endereço para atualiza-la: "
						+ urlArquivoJar, TipoLog.ERRO);
		JOptionPane
				.showMessageDialog(
						null,
						"Foi detectada uma nova versão da aplicacao de circulaçãoo, mas não foi possivel obter o endereço para atualiza-la.",
						"Problema ao baixar atualizações", JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * Sums the second field of every entry as the total bytes expected; for "a.jar,1200;b.jar,800"
	 * the window is created with 2000.
	 */
	public void iniciaJanelaProgressoParaTodasAsLibs(String[] bibliotecas) {
		int tamanhoLibs = 0;
		for (String b : bibliotecas) {
			// The long from parseLong is narrowed into the int accumulator by the compound
			// assignment.
			tamanhoLibs += Long.parseLong(b.split(",")[1]);
		}

		jp = new JanelaProgresso(tamanhoLibs);
	}

}
