/*
 * Login window for the circulation operator. Entrar, or Enter, sends the trimmed login and the MD5
 * digest of the password to the remote controller. A business error or a lost connection is
 * written in the red label, and the window stays open for another try. After a successful login,
 * permissions are loaded from operador.papeis. With a single library the application starts at
 * once; with several, this window hides and JanelaEscolheBibliotecaOperacao opens.
 * configuraBibliotecaEscolhida must be called before iniciaAplicacaoBiblioteca, because the second
 * reads what the first stores.
 */
package br.ufrn.sigaa.biblioteca.circulacao.gui;

import br.ufrn.arq.util.PermissaoUtils;
import br.ufrn.sigaa.biblioteca.circulacao.BibliotecaCirculacao;
import br.ufrn.sigaa.biblioteca.circulacao.remoto.BibliotecaDelegate;
import br.ufrn.sigaa.biblioteca.integracao.dtos.BibliotecaDTO;
import br.ufrn.sigaa.biblioteca.integracao.dtos.OperadorDto;
import br.ufrn.sigaa.biblioteca.integracao.exceptions.NegocioRemotoBibliotecaDesktopException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.springframework.remoting.RemoteAccessException;

/**
 * Janela de login do operador da circulação. Autentica o operador no servidor, carrega as suas
 * permissões e inicia a aplicação na biblioteca escolhida.
 */
public class JanelaLogin extends javax.swing.JFrame {

	private static final long serialVersionUID = 1L;

	/** Operador autenticado */
	private OperadorDto operador;

	/** Biblioteca na qual o operador vai operar */
	private BibliotecaDTO bibliotecaEscolhida;

	public JanelaLogin() {
		initComponents();
		// The constructor does not show the window; the caller must make it visible.
		setLocationRelativeTo(null);
	}

	private void initComponents() {
		jTextFieldLogin = new JTextField(15);
		jPasswordFieldSenha = new JPasswordField(15);
		jButtonEntrar = new JButton("Entrar");
		// The single space gives the label a line of height when pack runs, so later messages fit
		// without resizing the window.
		jLabelMensagem = new JLabel(" ");

		// Unlike the other windows, closing the login window ends the whole application.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setTitle("Circulação da Biblioteca - Login do Operador");
		setName("JanelaLogin");
		setResizable(false);

		jTextFieldLogin.setName("jTextFieldLogin");
		jPasswordFieldSenha.setName("jPasswordFieldSenha");
		jButtonEntrar.setName("jButtonEntrar");
		jButtonEntrar.addActionListener(evt -> entrar());
		jLabelMensagem.setName("jLabelMensagem");
		jLabelMensagem.setForeground(new Color(170, 0, 0));

		JPanel jPanelCampos = new JPanel(new GridLayout(2, 2, 5, 5));
		jPanelCampos.add(new JLabel("Login:"));
		jPanelCampos.add(jTextFieldLogin);
		jPanelCampos.add(new JLabel("Senha:"));
		jPanelCampos.add(jPasswordFieldSenha);

		JPanel jPanelBase = new JPanel(new BorderLayout(5, 5));
		jPanelBase.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jPanelBase.add(jPanelCampos, BorderLayout.NORTH);
		jPanelBase.add(jLabelMensagem, BorderLayout.CENTER);
		jPanelBase.add(jButtonEntrar, BorderLayout.SOUTH);
		getContentPane().add(jPanelBase);
		getRootPane().setDefaultButton(jButtonEntrar);
		pack();
	}

	/**
	 * Autentica o operador; com permissão em uma só biblioteca, inicia a aplicação nela, com
	 * permissão em várias, pede que o operador escolha a biblioteca.
	 */
	private void entrar() {
		try {
			// operador is assigned only when authentication succeeds; both catch branches return
			// before the field is used.
			operador = BibliotecaDelegate.getInstance().getCirculacaoController().autenticaOperador(
					jTextFieldLogin.getText().trim(), FormIdentificacao.toMD5Digest(new String(jPasswordFieldSenha.getPassword())));
		} catch (NegocioRemotoBibliotecaDesktopException nex) {
			jLabelMensagem.setText(nex.getMessage());
			return;
		} catch (RemoteAccessException rex) {
			jLabelMensagem.setText("Não foi possível comunicar com o servidor da biblioteca.");
			return;
		}

		// An operator who authenticates but has no library is stopped here, before any permissions
		// are loaded.
		if (operador.bibliotecas.isEmpty()) {
			jLabelMensagem.setText("O operador não possui permissão para operar a circulação.");
			return;
		}

		// Permissions are set before either branch, so they are already in place when the main
		// form is built.
		PermissaoUtils.getInstance().setPermissoesUsuarioLogado(operador.papeis);

		// One library, for example, is used directly through get(0). Two or more go to the choice
		// window, which receives this window and the list.
		if (operador.bibliotecas.size() == 1) {
			configuraBibliotecaEscolhida(operador.bibliotecas.get(0));
			iniciaAplicacaoBiblioteca();
		} else {
			// The window is hidden rather than disposed, so the choice window can still call back
			// into it while it holds operador.
			setVisible(false);
			new JanelaEscolheBibliotecaOperacao(this, operador.bibliotecas);
		}
	}

	public void configuraBibliotecaEscolhida(BibliotecaDTO biblioteca) {
		bibliotecaEscolhida = biblioteca;
	}

	/**
	 * Fecha o login e mostra a janela principal da aplicação para o operador na biblioteca escolhida.
	 */
	public void iniciaAplicacaoBiblioteca() {
		// The login window is disposed before the main form is built. The form receives operador
		// and bibliotecaEscolhida, which stays null if configuraBibliotecaEscolhida was never
		// called.
		dispose();
		BibliotecaCirculacao aplicacao = BibliotecaCirculacao.getApplication();
		aplicacao.show(new FormEmprestimo(aplicacao, operador, bibliotecaEscolhida));
	}

	// Variables declaration
	private JButton jButtonEntrar;
	private JLabel jLabelMensagem;
	private JPasswordField jPasswordFieldSenha;
	private JTextField jTextFieldLogin;
	// End of variables declaration

}
