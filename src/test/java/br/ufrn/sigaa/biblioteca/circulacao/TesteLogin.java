package br.ufrn.sigaa.biblioteca.circulacao;

import static br.ufrn.sigaa.biblioteca.circulacao.AmbienteTeste.*;
import static org.junit.jupiter.api.Assertions.*;

import br.ufrn.sigaa.biblioteca.circulacao.gui.FormEmprestimo;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaEscolheBibliotecaOperacao;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaLogin;

import javax.swing.JComboBox;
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
		assertTrue(iniciouPeloLogin && escolheuBiblioteca);
		JLabel operador = componente(form.getComponent(), "jLabelOperador");
		assertTrue(operador.getText().contains("Ana Lima") && operador.getText().contains("Biblioteca Central"));
		// Biblioteca Central: bibliotecária, sem checkout
		assertTrue(componente(form.getComponent(), "jButtonBuscarUsuario").isEnabled());
		assertTrue(itemCadastrarDigital(form).isEnabled());
		assertFalse(form.getBotaoCheckoutChecar().isEnabled());

		menu(form, "Alterar biblioteca");
		JanelaEscolheBibliotecaOperacao escolha = janela(JanelaEscolheBibliotecaOperacao.class);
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
		JanelaLogin login = new JanelaLogin();
		texto(login, "jTextFieldLogin", "bruno");
		texto(login, "jPasswordFieldSenha", "errada");
		clica(login, "jButtonEntrar");
		assertEquals("Login ou senha incorretos.", ((JLabel) componente(login, "jLabelMensagem")).getText());
		login.dispose();
	}

	private static JMenuItem itemCadastrarDigital(FormEmprestimo form) {
		return (JMenuItem) form.getMenuBar().getMenu(0).getMenuComponent(0);
	}

}
