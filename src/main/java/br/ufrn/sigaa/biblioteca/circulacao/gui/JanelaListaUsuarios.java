/*
 * Non-modal dialog, owned by the loan form's frame, that lists the users found by a search as
 * "name - identification" rows. configuraDadosUsuarios must be called with the search result
 * before anything can be chosen, because row indexes map straight onto the usuarios list. A double
 * click, the Selecionar button or Enter closes the dialog and fetches the chosen user's full data
 * from the remote controller for FormEmprestimo. Closing the dialog, by any of these routes,
 * re-enables the form's user search button.
 */
package br.ufrn.sigaa.biblioteca.circulacao.gui;

import br.ufrn.sigaa.biblioteca.circulacao.remoto.BibliotecaDelegate;
import br.ufrn.sigaa.biblioteca.integracao.dtos.UsuarioBibliotecaDto;
import br.ufrn.sigaa.biblioteca.integracao.exceptions.NegocioRemotoBibliotecaDesktopException;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import org.springframework.remoting.RemoteAccessException;

/**
 * Lista os usuários encontrados na busca para que o operador escolha um deles.
 */
public class JanelaListaUsuarios extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;

	private FormEmprestimo formPrincipal;

	/** Usuários encontrados, na ordem da lista */
	private List<UsuarioBibliotecaDto> usuarios;

	public JanelaListaUsuarios(FormEmprestimo formPrincipal) {
		// Passing false makes the dialog non-modal, so the loan form stays usable while the list
		// is open.
		super(formPrincipal.getFrame(), "Selecione o Usuário", false);
		this.formPrincipal = formPrincipal;
		initComponents();
	}

	private void initComponents() {
		jListUsuarios = new JList<String>(new DefaultListModel<String>());
		jButtonSelecionar = new JButton("Selecionar");

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		jListUsuarios.setName("jListUsuarios");
		jListUsuarios.setVisibleRowCount(12);
		jListUsuarios.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				// Only a double click selects a user; a single click just moves the highlight.
				if (evt.getClickCount() == 2)
					selecionaUsuario();
			}
		});
		jButtonSelecionar.setName("jButtonSelecionar");
		jButtonSelecionar.addActionListener(evt -> selecionaUsuario());
		addWindowListener(new WindowAdapter() {
			// windowClosed also fires after the dispose in selecionaUsuario, so the search button
			// comes back whether a user was picked or the dialog was simply closed.
			public void windowClosed(WindowEvent evt) {
				formPrincipal.habilitaBotaoBuscaUsuario();
			}
		});

		getContentPane().add(new JScrollPane(jListUsuarios), BorderLayout.CENTER);
		getContentPane().add(jButtonSelecionar, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(jButtonSelecionar);
		pack();
	}

	/**
	 * Mostra os usuários encontrados na lista.
	 */
	public void configuraDadosUsuarios(List<UsuarioBibliotecaDto> usuarios) {
		this.usuarios = usuarios;
		DefaultListModel<String> modelo = (DefaultListModel<String>) jListUsuarios.getModel();
		for (UsuarioBibliotecaDto usuario : usuarios)
			modelo.addElement(usuario.nome + " - " + FormEmprestimo.identificacaoUsuario(usuario));
		// Preselecting row 0 lets Enter pick the first user at once. With an empty result the call
		// selects nothing, getSelectedIndex stays -1, and selecionaUsuario returns without acting.
		jListUsuarios.setSelectedIndex(0);
	}

	/** Carrega no formulário principal os dados do usuário escolhido */
	private void selecionaUsuario() {
		int indice = jListUsuarios.getSelectedIndex();
		if (indice < 0)
			return;
		// The dialog is disposed before the remote call. The outcome, whether user data or an
		// error, is therefore always reported on the main form.
		dispose();
		try {
			formPrincipal.configuraInformacoesUsuarioEncontrado(
					BibliotecaDelegate.getInstance().getCirculacaoController().populaDadosUsuario(usuarios.get(indice)));
		} catch (NegocioRemotoBibliotecaDesktopException nex) {
			// A business refusal shows the server's own message. A connection failure is reported
			// by the form's generic connection-error message.
			formPrincipal.addMensagemErro("Usuário sem permissão", nex.getMessage(), true);
		} catch (RemoteAccessException rex) {
			formPrincipal.addMensagemErroConexao();
		}
	}

	// Variables declaration
	private JButton jButtonSelecionar;
	private JList<String> jListUsuarios;
	// End of variables declaration

}
