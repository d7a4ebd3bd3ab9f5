package br.ufrn.sigaa.biblioteca.circulacao;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import br.ufrn.arq.util.PropertiesUtil;
import br.ufrn.sigaa.biblioteca.circulacao.gui.FormEmprestimo;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaEscolheBibliotecaOperacao;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaLogin;
import br.ufrn.sigaa.biblioteca.integracao.dtos.BibliotecaDTO;
import br.ufrn.sigaa.biblioteca.servidor.ServidorBibliotecaSubstituto;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;

import com.sun.net.httpserver.HttpServer;

/**
 * Ambiente dos testes: o substituto do servidor, a aplicação iniciada como o usuário a inicia e
 * acesso aos componentes das janelas.
 */
public class AmbienteTeste {

	/**
	 * Falls back to two folders up when the basedir property is not set, so the stubs folder
	 * resolves from the project root.
	 */
	public static final File PASTA_PROJETO = new File(System.getProperty("basedir", "../.."));
	/**
	 * Relative to the working directory; the printer port is pointed at this file so tests can
	 * read the printed receipts.
	 */
	public static final File IMPRESSORA = new File("impressora.txt");

	private static HttpServer servidor;
	private static FormEmprestimo formulario;
	/** A janela mostrada no início da aplicação era a de login */
	public static boolean iniciouPeloLogin;
	/** A janela de escolha da biblioteca foi mostrada depois do login */
	public static boolean escolheuBiblioteca;

	/** Reinicia o substituto do servidor com os dados originais */
	public static void reiniciaServidor(File pastaArquivos) throws Exception {
		// Stops the previous stub before starting a new one; on the first call there is none to
		// stop.
		if (servidor != null)
			servidor.stop(0);
		servidor = ServidorBibliotecaSubstituto.inicia(new File(PASTA_PROJETO, "stubs/dados-servidor.txt"), pastaArquivos);
	}

	/**
	 * Requires reiniciaServidor to have run at least once.
	 */
	public static void paraServidor() {
		servidor.stop(0);
	}

	/**
	 * Devolve a janela principal com o servidor reiniciado, sem usuário, material ou operações,
	 * na Biblioteca Central. Na primeira vez, inicia a aplicação e entra como a operadora 'ana'.
	 */
	public static FormEmprestimo formulario() throws Exception {
		// Restarted on every call, so each test starts from the original server data whatever
		// earlier tests changed.
		reiniciaServidor(new File(PASTA_PROJETO, "stubs/arquivos"));
		// The application is launched once per JVM; later calls reuse the same main window and
		// only reset its state.
		if (formulario == null) {
			// Removes the saved configuration so the application starts with only the printer port
			// set.
			new File("config.properties").delete();
			PropertiesUtil.gravaConfiguracao("porta_impressora", IMPRESSORA.getPath());
			Application.launch(BibliotecaCirculacao.class, new String[0]);
			JanelaLogin login = janela(JanelaLogin.class);
			iniciouPeloLogin = true;
			texto(login, "jTextFieldLogin", "ana");
			texto(login, "jPasswordFieldSenha", "ana123");
			clica(login, "jButtonEntrar");
			clica(janela(JanelaEscolheBibliotecaOperacao.class), "jButtonConfirmaEscolhaBiblioteca");
			escolheuBiblioteca = true;
			espera(() -> BibliotecaCirculacao.getApplication().getMainView() instanceof FormEmprestimo);
			formulario = (FormEmprestimo) BibliotecaCirculacao.getApplication().getMainView();
		}
		FormEmprestimo form = formulario;
		// Resets the shared window on the EDT and waits, so the test sees the cleared state.
		naEDT(() -> {
			form.alterarBibliotecaOperacao(new BibliotecaDTO(1, "Biblioteca Central"));
			form.limpaUsuario();
			form.limpaMaterial();
			form.limpaMateriaisAOperar();
			// Empties the stored last operations; the next call redraws the list from this array.
			Arrays.fill(form.getOperacoes(), null);
			form.mostraUltimaOperacoesUsuario();
		});
		return form;
	}

	/** Espera, por até 30 segundos, que a condição seja verdadeira */
	public static void espera(BooleanSupplier condicao) throws InterruptedException {
		// 300 checks 100 ms apart give the 30 seconds; the condition is checked once more so the
		// assertion uses the final state.
		for (int i = 0; i < 300 && !condicao.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condicao.getAsBoolean(), "a condição esperada não ocorreu");
	}

	/** Espera uma janela visível do tipo informado */
	public static <T extends Window> T janela(Class<T> tipo) throws InterruptedException {
		// Same 300 x 100 ms limit as espera; windows that are hidden or disposed are skipped.
		for (int i = 0; i < 300; i++) {
			for (Window janela : Window.getWindows()) {
				if (tipo.isInstance(janela) && janela.isShowing())
					return tipo.cast(janela);
			}
			Thread.sleep(100);
		}
		// fail always throws; the return only satisfies the generic return type.
		return fail("janela não mostrada: " + tipo.getSimpleName());
	}

	/** Procura o componente pelo nome, ou o botão pelo texto */
	@SuppressWarnings("unchecked")
	public static <T extends Component> T componente(Container raiz, String nome) {
		// Depth-first search; the first match in component order wins. Returns null when nothing
		// matches, and the unchecked cast fails at the caller if the type is wrong.
		for (Component componente : raiz.getComponents()) {
			if (nome.equals(componente.getName()) || (componente instanceof AbstractButton && nome.equals(((AbstractButton) componente).getText())))
				return (T) componente;
			if (componente instanceof Container) {
				Component encontrado = componente((Container) componente, nome);
				if (encontrado != null)
					return (T) encontrado;
			}
		}
		return null;
	}

	public static void naEDT(Runnable acao) throws Exception {
		SwingUtilities.invokeAndWait(acao);
	}

	public static void clica(Container raiz, String nome) throws Exception {
		AbstractButton botao = componente(raiz, nome);
		// doClick runs the listeners on the EDT before returning; work they hand to other threads
		// may still be running.
		naEDT(botao::doClick);
	}

	public static void texto(Container raiz, String nome, String texto) throws Exception {
		JTextComponent campo = componente(raiz, nome);
		naEDT(() -> campo.setText(texto));
	}

	/** Clica no item do menu da janela principal */
	public static void menu(FormEmprestimo form, String texto) throws Exception {
		// Compares the exact text and clicks every matching item in every menu, not just the
		// first.
		for (int i = 0; i < form.getMenuBar().getMenuCount(); i++)
			for (Component item : form.getMenuBar().getMenu(i).getMenuComponents())
				if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals(texto))
					naEDT(((JMenuItem) item)::doClick);
	}

	/** Busca o usuário pela tela principal, no campo de índice informado (0 CPF ... 4 Passaporte) */
	public static void buscaUsuario(FormEmprestimo form, int campo, String texto) throws Exception {
		naEDT(() -> ((JComboBox<?>) form.getComboCampoBuscaUsuario()).setSelectedIndex(campo));
		texto(form.getComponent(), "jTextFieldUsuario", texto);
		clica(form.getComponent(), "jButtonBuscarUsuario");
		// Waits until the search button is enabled again, taken as the end of the search.
		espera(() -> componente(form.getComponent(), "jButtonBuscarUsuario").isEnabled());
	}

	/** Texto da área de mensagens da janela principal */
	public static String mensagens(FormEmprestimo form) {
		JEditorPane mensagens = componente(form.getComponent(), "jEditorPaneMensagens");
		try {
			// Reads the document model instead of getText, so HTML markup does not appear in the
			// text.
			return mensagens.getDocument().getText(0, mensagens.getDocument().getLength());
		} catch (Exception e) {
			// Wrapped unchecked so this helper can be used inside BooleanSupplier lambdas.
			throw new IllegalStateException(e);
		}
	}

}
