/*
 * Tests operator login, library choice and switching the operating library. The first test relies
 * on the flags that formulario() sets on the first launch, and checks which controls each
 * library's permissions enable. Other tests open fresh JanelaLogin windows next to the running
 * application, for a wrong password and for a login as another operator. Those tests check through
 * PermissaoUtils that each login keeps only the roles of the operator who just logged in.
 */
package br.ufrn.sigaa.biblioteca.circulacao;

import static br.ufrn.sigaa.biblioteca.circulacao.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import br.ufrn.arq.util.PermissaoUtils;
import br.ufrn.sigaa.biblioteca.circulacao.gui.FormEmprestimo;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaEscolheBibliotecaOperacao;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaLogin;

import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/**
 * J2 login do operador e escolha da biblioteca; J11 troca da biblioteca de operação.
 */
public class TesteLogin {

	@Test
	public void aplicacaoIniciaPeloLoginEAplicaAsPermissoesDaBibliotecaEscolhida() throws Exception {
		FormEmprestimo form = formulario();
		// Both flags are set only on the first launch in formulario(). Being true shows the
		// application opened with the login window and then the library choice.
		assertTrue(iniciouPeloLogin && escolheuBiblioteca);
		JLabel operador = componente(form.getComponent(), "jLabelOperador");
		assertTrue(operador.getText().contains("Ana Lima") && operador.getText().contains("Biblioteca Central"));
		// Biblioteca Central: bibliotecária, sem checkout
		assertTrue(componente(form.getComponent(), "jButtonBuscarUsuario").isEnabled());
		assertTrue(itemCadastrarDigital(form).isEnabled());
		assertFalse(form.getBotaoCheckoutChecar().isEnabled());

		menu(form, "Alterar biblioteca");
		JanelaEscolheBibliotecaOperacao escolha = janela(JanelaEscolheBibliotecaOperacao.class);
		// Index 1 of the combo is the sectoral library, confirmed by the operating id 2 below.
		naEDT(() -> ((JComboBox<?>) componente(escolha, "jComboBoxBibliotecasPermissao")).setSelectedIndex(1));
		clica(escolha, "jButtonConfirmaEscolhaBiblioteca");

		// Biblioteca Setorial: circulação e checkout, sem cadastro de digitais
		assertEquals(2, form.getIdBibliotecaOperacao());
		assertTrue(operador.getText().contains("Biblioteca Setorial de Engenharia"));
		assertTrue(form.getBotaoCheckoutChecar().isEnabled());
		assertTrue(componente(form.getComponent(), "jButtonBuscarUsuario").isEnabled());
		assertFalse(itemCadastrarDigital(form).isEnabled());
	}

	@Test
	public void senhaErradaEhRecusadaComMensagem() throws Exception {
		formulario();
		// This login window is separate from the running application. The wrong password must only
		// show the message.
		JanelaLogin login = new JanelaLogin();
		texto(login, "jTextFieldLogin", "bruno");
		texto(login, "jPasswordFieldSenha", "errada");
		clica(login, "jButtonEntrar");
		assertEquals("Login ou senha incorretos.", ((JLabel) componente(login, "jLabelMensagem")).getText());
		login.dispose();
	}

	@Test
	public void outroLoginNaMesmaAplicacaoFicaSomenteComOsPapeisDoNovoOperador() throws Exception {
		FormEmprestimo form = formulario();
		// Logging in as another operator opens a second main window. It is found by title while
		// excluding the test's own frame, and then closed.
		entra("carla", "carla123");
		espera(() -> janelaPrincipalDeOutroOperador(form) != null);
		janelaPrincipalDeOutroOperador(form).dispose();
		// carla: somente checkout na Biblioteca Central
		assertTrue(PermissaoUtils.getInstance().possuiPermissaoCheckOut(1));
		assertFalse(PermissaoUtils.getInstance().possuiPermissaoBibliotecarioOuCirculacao(1));

		// Logging back in as the first operator must drop the previous operator's checkout role.
		// The library-choice window is closed without confirming a library.
		entra("ana", "ana123");
		janela(JanelaEscolheBibliotecaOperacao.class).dispose();
		assertFalse(PermissaoUtils.getInstance().possuiPermissaoCheckOut(1));
	}

	private static void entra(String login, String senha) throws Exception {
		JanelaLogin janela = new JanelaLogin();
		texto(janela, "jTextFieldLogin", login);
		texto(janela, "jPasswordFieldSenha", senha);
		clica(janela, "jButtonEntrar");
		janela.dispose();
	}

	private static JFrame janelaPrincipalDeOutroOperador(FormEmprestimo form) {
		for (Window janela : Window.getWindows())
			if (janela instanceof JFrame && janela != form.getFrame() && janela.isShowing() && "Circulação da Biblioteca".equals(((JFrame) janela).getTitle()))
				return (JFrame) janela;
		return null;
	}

	private static JMenuItem itemCadastrarDigital(FormEmprestimo form) {
		// The first item of the first menu is taken to be "Cadastrar digital".
		return (JMenuItem) form.getMenuBar().getMenu(0).getMenuComponent(0);
	}

}
