/*
 * Tests the launcher IniciaAplicacaoVerificandoAtualizacao in a separate JVM with an empty working
 * folder. A temporary server folder receives the libraries listed in the bibliotecas bundle,
 * copied from the test class path, plus a one-class jar whose main class is NovaExecucao, and the
 * replacement server serves that folder. Three launches follow: the first downloads everything,
 * the second downloads nothing, and after the served version changes the third downloads only the
 * jar. executa returns the launcher's log from informacoes_aplicacao.txt.
 */
package br.ufrn.sigaa.biblioteca.circulacao;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;

/**
 * J1 o lançador: bibliotecas e jar baixados do substituto do servidor quando faltam ou mudam, e a
 * nova execução da aplicação. O lançador roda em outro processo, em uma pasta vazia, como o
 * usuário o executa.
 */
public class TesteLancador {

	@Test
	public void baixaSomenteAsBibliotecasQueFaltamEOJarDeOutraVersao() throws Exception {
		File servidor = Files.createTempDirectory("servidor").toFile();
		File lib = new File(servidor, "lib");
		lib.mkdirs();
		// Under Maven Surefire the real test class path comes from surefire.test.class.path.
		// Otherwise java.class.path is used.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// Bundle entries are separated by ";". The part of each entry before its first comma is
		// the jar file name, matched against the file names on the class path.
		for (String biblioteca : ResourceBundle.getBundle("br.ufrn.sigaa.biblioteca.circulacao.bibliotecas").getString("bibliotecas").split(";")) {
			String nome = biblioteca.split(",")[0];
			for (String caminho : classPath.split(File.pathSeparator))
				if (new File(caminho).getName().equals(nome))
					Files.copy(new File(caminho).toPath(), new File(lib, nome).toPath());
		}
		// O jar servido só grava como a nova execução foi iniciada
		Manifest manifesto = new Manifest();
		manifesto.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifesto.getMainAttributes().put(Attributes.Name.MAIN_CLASS, NovaExecucao.class.getName());
		// The class file is read as a resource from the test class path, so the served jar holds
		// only NovaExecucao.
		String classe = NovaExecucao.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(servidor, "circulacao.jar")), manifesto)) {
			jar.putNextEntry(new JarEntry(classe));
			jar.write(NovaExecucao.class.getResourceAsStream("/" + classe).readAllBytes());
		}
		// The first served version, with the lib and jar addresses that the launcher downloads
		// from.
		configuraVersao(servidor, "1.0.0");
		AmbienteTeste.reiniciaServidor(servidor);

		File pasta = Files.createTempDirectory("lancador").toFile();
		String log = executa(pasta, classPath);
		assertTrue(log.contains("Baixando lib"));
		for (File biblioteca : lib.listFiles())
			assertEquals(biblioteca.length(), new File(pasta, "lib/" + biblioteca.getName()).length(), biblioteca.getName());
		assertTrue(new File(pasta, "circulacao.jar").exists());
		assertEquals("circulacao.jar", configuracao(pasta).getProperty("nomeArquivoJarAplicacao"));
		assertTrue(log.contains("executar novamente como classpath configurado"));
		File novaExecucao = new File(pasta, "nova_execucao.txt");
		AmbienteTeste.espera(() -> novaExecucao.length() > 0);
		// The relaunch wrote ./lib as java.library.path and comClassePathConfigurado as its only
		// argument.
		assertEquals("./lib comClassePathConfigurado", Files.readString(novaExecucao.toPath()));

		// A second run in the same folder finds everything in place and downloads nothing.
		log = executa(pasta, classPath);
		assertFalse(log.contains("Baixando"));

		configuraVersao(servidor, "2.0.0");
		// The jar's modification time is reset to 0, so a non-zero time afterwards proves the new
		// version was written.
		new File(pasta, "circulacao.jar").setLastModified(0);
		log = executa(pasta, classPath);
		assertFalse(log.contains("Baixando lib"));
		assertTrue(log.contains("Vai baixar nova versão: 2.0.0"));
		assertNotEquals(0, new File(pasta, "circulacao.jar").lastModified());
	}

	/** Classe principal do jar servido: grava a pasta de bibliotecas e os argumentos da nova execução */
	public static class NovaExecucao {
		public static void main(String[] args) throws Exception {
			// Writes into the working directory, which is the launcher's folder because the
			// relaunched process runs there.
			Files.writeString(new File("nova_execucao.txt").toPath(), System.getProperty("java.library.path") + " " + String.join(" ", args));
		}
	}

	private static void configuraVersao(File servidor, String versao) throws Exception {
		Files.writeString(new File(servidor, "atualizacao.properties").toPath(), "versao_programa=" + versao
				+ "\nendereco_libs=http://localhost:18085/arquivos/lib\nendereco_jar=http://localhost:18085/arquivos/circulacao.jar\n");
	}

	/** Executa o lançador sem argumentos na pasta e devolve o seu registro */
	private static String executa(File pasta, String classPath) throws Exception {
		Process lancador = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath,
				IniciaAplicacaoVerificandoAtualizacao.class.getName()).directory(pasta).inheritIO().start();
		// A launcher that has not exited within 120 seconds fails the test here.
		assertTrue(lancador.waitFor(120, TimeUnit.SECONDS));
		return Files.readString(new File(pasta, "informacoes_aplicacao.txt").toPath());
	}

	private static Properties configuracao(File pasta) throws Exception {
		Properties configuracao = new Properties();
		try (FileInputStream arquivo = new FileInputStream(new File(pasta, "config.properties"))) {
			configuracao.load(arquivo);
		}
		return configuracao;
	}

}
