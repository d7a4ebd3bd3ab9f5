package br.ufrn.sigaa.biblioteca.circulacao.gui;

import br.ufrn.pessoas.biometria.InterfaceFormIdentificacaoSenha;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.WindowConstants;

/**
 * Janela em que o usuário da biblioteca digita a sua senha para autorizar as operações.
 */
public class JanelaDigitaSenhaUsuario extends javax.swing.JFrame {

	private static final long serialVersionUID = 1L;

	/** Janela que aguarda a autenticação do usuário */
	private InterfaceFormIdentificacaoSenha janelaAutenticacao;

	/** Resumo MD5 da senha do usuário */
	private String senhaUsuario;

	/**
	 * @param janelaAutenticacao janela que aguarda a autenticação do usuário
	 * @param senhaUsuario resumo MD5 da senha do usuário
	 */
	public JanelaDigitaSenhaUsuario(InterfaceFormIdentificacaoSenha janelaAutenticacao, String senhaUsuario) {
		// Shows the window as soon as it is built. senhaUsuario must be a digest in the same form
		// toMD5Digest returns, because the check is an exact String.equals.
		this.janelaAutenticacao = janelaAutenticacao;
		this.senhaUsuario = senhaUsuario;
		initComponents();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void initComponents() {
		jPasswordFieldSenha = new JPasswordField(15);
		jButtonConfirmar = new JButton("Confirmar");

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Senha do Usuário");
		setName("JanelaDigitaSenhaUsuario");
		setResizable(false);
		jPasswordFieldSenha.setName("jPasswordFieldSenha");
		jButtonConfirmar.setName("jButtonConfirmar");
		jButtonConfirmar.addActionListener(evt -> confirmar());

		JPanel jPanelBase = new JPanel(new BorderLayout(5, 5));
		jPanelBase.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jPanelBase.add(new JLabel("Digite a senha do usuário:"), BorderLayout.NORTH);
		jPanelBase.add(jPasswordFieldSenha, BorderLayout.CENTER);
		jPanelBase.add(jButtonConfirmar, BorderLayout.SOUTH);
		getContentPane().add(jPanelBase);
		// Pressing Enter in the field confirms.
		getRootPane().setDefaultButton(jButtonConfirmar);
		pack();
	}

	/** Confere a senha digitada com a senha do usuário */
	private void confirmar() {
		// An empty password is also hashed and compared, so it is rejected like any other wrong
		// password.
		if (FormIdentificacao.toMD5Digest(new String(jPasswordFieldSenha.getPassword())).equals(senhaUsuario)) {
			// The window is disposed before the authenticated operations run, so it is already
			// gone if they take long or fail.
			dispose();
			janelaAutenticacao.realizaOperacoesAutenticadas();
		} else {
			// On failure the field is cleared and the window stays open for another attempt.
			jPasswordFieldSenha.setText("");
			janelaAutenticacao.addMensagemSenhaIncorreta();
		}
	}

	// Variables declaration
	private JButton jButtonConfirmar;
	private JPasswordField jPasswordFieldSenha;
	// End of variables declaration

}
