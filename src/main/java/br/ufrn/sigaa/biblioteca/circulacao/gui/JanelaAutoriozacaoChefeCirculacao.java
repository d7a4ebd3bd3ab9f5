/*
 * Builds a small fixed-size window with a login field, a password field and an Autorizar button,
 * and shows it as soon as it is constructed. Pressing the button, or Enter, calls desfazerOperacao
 * on the ThreadAcoes given to the constructor, passing this window, the trimmed login and the
 * password run through FormIdentificacao.toMD5Digest. The getters expose both fields to other
 * code.
 */
package br.ufrn.sigaa.biblioteca.circulacao.gui;

import br.ufrn.sigaa.biblioteca.circulacao.controle.ThreadAcoes;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Janela em que o chefe da circulação autoriza que uma operação seja desfeita.
 */
public class JanelaAutoriozacaoChefeCirculacao extends javax.swing.JFrame {

	private static final long serialVersionUID = 1L;

	/** Thread que desfaz a operação */
	private ThreadAcoes thread;

	public JanelaAutoriozacaoChefeCirculacao(ThreadAcoes thread) {
		this.thread = thread;
		initComponents();
		// Centring must follow initComponents, because it uses the size that pack has just given
		// the window.
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void initComponents() {
		jTextFieldLogin = new JTextField(15);
		jPasswordFieldSenha = new JPasswordField(15);
		jButtonAutorizar = new JButton("Autorizar");

		// Closing this window disposes only the window and leaves the application running.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Autorização do Chefe de Circulação");
		setName("JanelaAutoriozacaoChefeCirculacao");
		setResizable(false);
		jTextFieldLogin.setName("jTextFieldLogin");
		jPasswordFieldSenha.setName("jPasswordFieldSenha");
		jButtonAutorizar.setName("jButtonAutorizar");
		// The password's char array becomes a String before the digest is taken. The login is
		// trimmed so that stray spaces typed around it do not reach the thread.
		jButtonAutorizar.addActionListener(evt -> thread.desfazerOperacao(this, jTextFieldLogin.getText().trim(),
				FormIdentificacao.toMD5Digest(new String(jPasswordFieldSenha.getPassword()))));

		JPanel jPanelCampos = new JPanel(new GridLayout(2, 2, 5, 5));
		jPanelCampos.add(new JLabel("Login do chefe:"));
		jPanelCampos.add(jTextFieldLogin);
		jPanelCampos.add(new JLabel("Senha:"));
		jPanelCampos.add(jPasswordFieldSenha);

		JPanel jPanelBase = new JPanel(new BorderLayout(5, 5));
		jPanelBase.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		jPanelBase.add(jPanelCampos, BorderLayout.CENTER);
		jPanelBase.add(jButtonAutorizar, BorderLayout.SOUTH);
		getContentPane().add(jPanelBase);
		// As the default button, Autorizar also fires when Enter is pressed in either field.
		getRootPane().setDefaultButton(jButtonAutorizar);
		pack();
	}

	public JTextField getCampoLogin() {
		return jTextFieldLogin;
	}

	public JPasswordField getCampoSenha() {
		return jPasswordFieldSenha;
	}

	// Variables declaration
	private JButton jButtonAutorizar;
	private JPasswordField jPasswordFieldSenha;
	private JTextField jTextFieldLogin;
	// End of variables declaration

}
