package br.ufrn.sigaa.biblioteca.circulacao;

import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaLogin;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * Aplicação de circulação da biblioteca: abre a janela de login do operador, que mostra a janela
 * principal (FormEmprestimo) depois da autenticação.
 */
public class BibliotecaCirculacao extends SingleFrameApplication {

	/**
	 * A janela de login é mostrada diretamente, para que a janela principal da aplicação seja a
	 * janela de empréstimos, mostrada depois do login.
	 */
	@Override
	protected void startup() {
		// The login window is shown on its own, with no main frame yet; FormEmprestimo takes over
		// after authentication.
		new JanelaLogin().setVisible(true);
	}

	/**
	 * Retorna a instância da aplicação.
	 */
	public static BibliotecaCirculacao getApplication() {
		// Returns the application instance created for this class by launch in main.
		return Application.getInstance(BibliotecaCirculacao.class);
	}

	public static void main(String[] args) {
		// launch creates the application and then calls startup.
		launch(BibliotecaCirculacao.class, args);
	}

}
