/*
 * Swing window that reads a fingerprint through the capture utility of the main FormEmprestimo and
 * acts on it according to the current Operacao. exibir starts capture with this form as the target
 * of the callbacks extraiuDigital, mostraQualidadeDigital and mostraImagemDigital, and fechar
 * stops it. In BUSCAR_USUARIO mode the print is sent to the remote delegate to find a library
 * user, who is handed back to the main form. In AUTENTICAR_USUARIO mode it is compared with the
 * two stored prints of the main form's current user, and a match runs the main form's operations.
 * A password window offers an alternative to the fingerprint. setaOperacao should be called before
 * exibir so the right branch and button state apply.
 */
package br.ufrn.sigaa.biblioteca.circulacao.gui;

import br.ufrn.pessoas.biometria.InterfaceFormIdentificacaoDigital;
import br.ufrn.pessoas.biometria.InterfaceFormIdentificacaoSenha;
import br.ufrn.sigaa.biblioteca.circulacao.BibliotecaCirculacao;
import br.ufrn.sigaa.biblioteca.circulacao.remoto.BibliotecaDelegate;
import br.ufrn.sigaa.biblioteca.integracao.dtos.UsuarioBibliotecaDto;
import br.ufrn.sigaa.biblioteca.integracao.exceptions.NegocioRemotoBibliotecaDesktopException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Form para identificar um usuário pela digital.
 *
 *
 */
public class FormIdentificacao extends javax.swing.JFrame implements InterfaceFormIdentificacaoDigital, InterfaceFormIdentificacaoSenha {

	/** painel de exibição da digital do usuário. */
	private PainelDigital painelDigital;
	
	/**
	 * Each constant carries a number, and toString returns that number, so AUTENTICAR_USUARIO
	 * prints as "2" and not as its name.
	 */
	public enum Operacao {
		BUSCAR_USUARIO(1), 
		AUTENTICAR_USUARIO(2);
		
		private int valor;
		
		private Operacao(int valor) {
			this.valor = valor;
		}
		
		@Override
		public String toString() {
		    return String.valueOf(valor);
		}
		
	}
	
	
	/**
	 * Starts in authentication mode, which matches the password button being visible after
	 * initComponents.
	 */
	private Operacao operacao = Operacao.AUTENTICAR_USUARIO;
	
	private FormEmprestimo formPrincipal;
	
	/**
	 * At most one password window is kept; a new request disposes the previous one first.
	 */
	private JanelaDigitaSenhaUsuario janelaSenha;
	
	/**
	 * Cria o form
	 */
	public FormIdentificacao(FormEmprestimo formPrincipal) {
		// Must run first: it creates pnlDigital and packs the frame, and the centering below reads
		// the packed size.
		initComponents();
		// Closing only hides by default, but the listener below also calls fechar, so capture
		// stops and the frame is disposed.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        //Centraliza o form com respeito ao tamanho do monitor
        Dimension tela = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the frame; for example a 1280x1024 screen and a 340x420 frame give a location of
        // (470, 302).
        setLocation((tela.width-getSize().width)/2, 
                               (tela.height-getSize().height)/2);
        
        this.formPrincipal = formPrincipal;
        
		painelDigital = new PainelDigital();
		pnlDigital.add(painelDigital, BorderLayout.CENTER);
		this.addWindowListener(new WindowAdapter()
	    {
	       public void windowClosing(WindowEvent e)
	       {
	          if ((e.getID() == WindowEvent.WINDOW_CLOSING) )
	          {
	             fechar();
	          }
	       }
	    });
		
	}

	/**
	 * Callback from the capture utility with the raw print. Only one of the two branches runs
	 * because operacao holds a single mode.
	 */
	public void extraiuDigital(byte[] digitalExtraidaNoLeior) {	
		if (operacao == Operacao.BUSCAR_USUARIO) {
			UsuarioBibliotecaDto usuarioDto = null;
			try {
				usuarioDto = BibliotecaDelegate.getInstance().getCirculacaoControllerBuscaDigital().populaDadosUsuarioUsandoDigital(digitalExtraidaNoLeior);
			} catch(NegocioRemotoBibliotecaDesktopException nex) {
				// A business error from the server is shown in red and nothing else happens.
				mostraMenssagemErroUsuario(nex.getMessage());
				return;
			}
			// A user with id 5 closes this window and goes to the main form; a null result means
			// the print is unknown, and an id of 0 or less means the user has no open library
			// account.
			if (usuarioDto != null && usuarioDto.idUsuarioBiblioteca > 0) {
				encontouUsuarioPelaDigital(usuarioDto);
			} else if (usuarioDto == null) {
				mostraMenssagemUsuario("    Digital do usuário não está cadastrada \n ou não foi identificada corretamente.");
			} else {
				mostraMenssagemUsuario("    Usuário não possui conta na biblioteca\n ou todas as suas contas estão quitadas.");
			}
		}
		
		if (operacao == Operacao.AUTENTICAR_USUARIO) {
			// Checks the new print against both the right and the left stored print of the main
			// form's user, so either finger is accepted.
			boolean digitaisConferem = formPrincipal.getIdentificacaoDigitalUtil().verificaDigitaisIguais(
					digitalExtraidaNoLeior, formPrincipal.getUsuario().digitalDedoDireito, formPrincipal.getUsuario().digitalDedoEsquerdo);		
			if (digitaisConferem) {
				realizaOperacoesAutenticadas();
			} else {
				mostraMenssagemUsuario("   A digial do usuário não confere.");
			}
		}
	}

	/**
	 * The second call overwrites the text and leaves the color black. The call also clears the
	 * quality label and the fingerprint image.
	 */
	public void limparTelaDigital() {
		mostraMenssagemErroUsuario(null);
		mostraMenssagemUsuario("");
        jLabelQualidadeImpressao.setText("");
		painelDigital.setFingerprintImage(null);
		painelDigital.atualizarPainel();		
	}

	/**
	 * Mostra mensagem ao usuário na tela.
	 * 
	 * @param mensagem mensagem a ser mostrada.
	 */
	public void mostraMenssagemUsuario(String mensagem) {
		jTextAreaMensagemUsuario.setForeground(Color.BLACK);
		jTextAreaMensagemUsuario.setText(mensagem);
	}

	/**
	 * Mostra mensagem de informação ao usuário na tela.
	 * 
	 * @param mensagem mensagem a ser mostrada.
	 */
	public void mostraMenssagemInformacaoUsuario(String mensagem) {
		jTextAreaMensagemUsuario.setForeground(new Color(0,180,0));
		jTextAreaMensagemUsuario.setText(mensagem);
	}
	
	
	/**
	 * Mostra mensagem de erro ao usuário na tela.
	 * 
	 * @param mensagem mensagem a ser mostrada.
	 */
	public void mostraMenssagemErroUsuario(String mensagem) {
		jTextAreaMensagemUsuario.setForeground(Color.RED);
		jTextAreaMensagemUsuario.setText(mensagem);
	}
	
	/**
	 * Maps the reader's quality code 0, 1 or 2 to a colored HTML label (red, black, green); any
	 * other value blanks it.
	 */
	public void mostraQualidadeDigital(int quality) {
		switch (quality) {
		case 0:
			jLabelQualidadeImpressao.setText("<html><span color='CC0000'> Baixa Qualidade.</span></html>");
			break;
		case 1:
			jLabelQualidadeImpressao.setText("<html><span color='000000'> Qualidade Média.</span></html>");
			break;
		case 2:
			jLabelQualidadeImpressao.setText("<html><span color='00AA00'> Alta Qualidade.</span></html>");
			break;
		default:
			jLabelQualidadeImpressao.setText("");
			break;
		}
	}

	public void mostraImagemDigital(BufferedImage image) {
		painelDigital.setFingerprintImage(image);
		painelDigital.atualizarPainel();
	}

	/**
	 * Exibe o form na tela.
	 */
	public void exibir() {
		// Clears old results before capture starts so the callbacks draw on an empty screen.
		limparTelaDigital();
		formPrincipal.getIdentificacaoDigitalUtil().inicializarCaptura(this);
		setVisible(true);
	}

	/**
	 * Fecha o form da tela.
	 */
	public void fechar() {
		// Capture is finalized before the frame is disposed.
		formPrincipal.getIdentificacaoDigitalUtil().finalizarCaptura();
		setVisible(false);
		dispose();
	}
	
	/**
	 * Hides and disposes this window before passing the found user to the main form.
	 */
	public void encontouUsuarioPelaDigital(UsuarioBibliotecaDto usuarioDto) {
		setVisible(false);
		dispose();
		formPrincipal.configuraInformacoesUsuarioEncontrado(usuarioDto);
	}
	
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {

        pnlDigital = new JPanel();
        jLabel1 = new JLabel();
        botaoDigitarSenha = new JButton();
        botaoCancelar = new JButton();
        jLabelQualidadeImpressao = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTextAreaMensagemUsuario = new JTextArea();

        // Title, colors, fonts and texts come from the application framework's resource map, keyed
        // by each component's name.
        ResourceMap resourceMap = Application.getInstance(BibliotecaCirculacao.class).getContext().getResourceMap(FormIdentificacao.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        setResizable(false);
        // This listener only logs; the closing behaviour comes from the windowClosing listener in
        // the constructor.
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        pnlDigital.setBackground(resourceMap.getColor("pnlDigital.background")); // NOI18N
        pnlDigital.setBorder(BorderFactory.createEtchedBorder());
        pnlDigital.setName("pnlDigital"); // NOI18N
        pnlDigital.setLayout(new BorderLayout());

        jLabel1.setFont(new Font("Tahoma", Font.ITALIC, 12)); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        botaoDigitarSenha.setMnemonic('d');
        botaoDigitarSenha.setText(resourceMap.getString("botaoDigitarSenha.text")); // NOI18N
        botaoDigitarSenha.setName("botaoDigitarSenha"); // NOI18N
        botaoDigitarSenha.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                botaoDigitarSenhaActionPerformed(evt);
            }
        });

        botaoCancelar.setMnemonic('e');
        botaoCancelar.setText(resourceMap.getString("botaoCancelar.text")); // NOI18N
        botaoCancelar.setName("botaoCancelar"); // NOI18N
        botaoCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                botaoCancelarActionPerformed(evt);
            }
        });

        jLabelQualidadeImpressao.setFont(resourceMap.getFont("jLabelQualidadeImpressao.font")); // NOI18N
        jLabelQualidadeImpressao.setText(resourceMap.getString("jLabelQualidadeImpressao.text")); // NOI18N
        jLabelQualidadeImpressao.setName("jLabelQualidadeImpressao"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTextAreaMensagemUsuario.setBackground(resourceMap.getColor("jTextAreaMensagemUsuario.background")); // NOI18N
        jTextAreaMensagemUsuario.setColumns(20);
        jTextAreaMensagemUsuario.setEditable(false);
        jTextAreaMensagemUsuario.setFont(resourceMap.getFont("jTextAreaMensagemUsuario.font")); // NOI18N
        jTextAreaMensagemUsuario.setRows(4);
        // Line wrap is not enabled, so messages use explicit "\n" to break lines.
        jTextAreaMensagemUsuario.setWrapStyleWord(true);
        jTextAreaMensagemUsuario.setFocusable(false);
        jTextAreaMensagemUsuario.setName("jTextAreaMensagemUsuario"); // NOI18N
        jScrollPane1.setViewportView(jTextAreaMensagemUsuario);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
            .addComponent(botaoCancelar)
            .addGap(18, 18, 18)
            .addComponent(botaoDigitarSenha))
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)
            .addComponent(jLabel1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)
            .addComponent(jLabelQualidadeImpressao, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)
            .addComponent(pnlDigital, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE))
            .addContainerGap())
        );
        // The message area is fixed at 68 pixels high and the fingerprint panel at 232; the
        // quality label absorbs extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jLabel1)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(pnlDigital, GroupLayout.PREFERRED_SIZE, 232, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addComponent(jLabelQualidadeImpressao, GroupLayout.DEFAULT_SIZE, 18, Short.MAX_VALUE)
            .addPreferredGap(ComponentPlacement.RELATED)
            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
            .addComponent(botaoDigitarSenha)
            .addComponent(botaoCancelar)))
        );

        // pack gives the frame its preferred size from this layout, which the constructor uses for
        // centering.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Passes this form and the stored senha value of the main form's current user to the new
     * password window.
     */
    public void exibirJanelaAutenticacaoPorSenha() {
    	if (janelaSenha != null) {
    		janelaSenha.dispose();
    	}
		janelaSenha = new JanelaDigitaSenhaUsuario(this, formPrincipal.getUsuario().senha);
    }

	/**
	 * The main form's operations run before this window closes.
	 */
	public void realizaOperacoesAutenticadas() {
		getFormPrincipal().realizaOperacoes();
		setVisible(false);
		dispose();
	}
	

	/**
	 * The error is shown on the main form, not in this window's message area.
	 */
	public void addMensagemSenhaIncorreta() {
		formPrincipal.addMensagemErro("Senha incorreta", "A senha digitada está incorreta", true);		
	}
	
    private void botaoDigitarSenhaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_botaoDigitarSenhaActionPerformed
    	exibirJanelaAutenticacaoPorSenha();
    }//GEN-LAST:event_botaoDigitarSenhaActionPerformed

    private void botaoCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_botaoCancelarActionPerformed
    	cancelaAutenticacaoUsuario();
    }//GEN-LAST:event_botaoCancelarActionPerformed

    private void formWindowClosed(WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
    	System.out.println("Fechou a janela da autenticação pela digital.");
    }//GEN-LAST:event_formWindowClosed

    /**
     * Leaves a notice on the main form and then closes through fechar, so capture is also
     * finalized.
     */
    public void cancelaAutenticacaoUsuario() {
		getFormPrincipal().addMensagem("Autenticação do Usuário Cancelada", false);
		fechar();    	
    }
    
    /**
     * Returns the MD5 of the text's bytes in the platform default charset as lowercase hex.
     * BigInteger with signum 1 treats the digest as positive, and toString(16) drops leading
     * zeros. An odd-length result gets one "0" in front, so 31 digits become 32. Any exception is
     * printed and an empty string is returned.
     */
    public static String toMD5Digest(String senha){
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            BigInteger hash = new BigInteger(1, md.digest(senha.getBytes()));
            String s = hash.toString(16);
            if (s.length() % 2 != 0)
                s = "0" + s;
            return s;
        } catch (Exception e) {
            e.printStackTrace(); 
            return "";
        }
    }
        
    /**
     * Search mode hides the password button and authentication mode shows it; a null argument
     * throws NullPointerException at the switch.
     */
    public void setaOperacao(Operacao operacao) {
    	switch (operacao) {
		case BUSCAR_USUARIO:
			this.operacao = operacao;
			botaoDigitarSenha.setVisible(false);
			break;
		case AUTENTICAR_USUARIO:
			this.operacao = operacao;
			botaoDigitarSenha.setVisible(true);
			break;
		default:
			break;
		}
    }

    public FormEmprestimo getFormPrincipal() {
    	return formPrincipal;
    }
    
    public Operacao getOperacao() {
    	return operacao;
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton botaoCancelar;
    private JButton botaoDigitarSenha;
    private JLabel jLabel1;
    private JLabel jLabelQualidadeImpressao;
    private JScrollPane jScrollPane1;
    /**
     * Shared by the three message methods, which differ only in text color (black, green, red).
     */
    private JTextArea jTextAreaMensagemUsuario;
    private JPanel pnlDigital;
    // End of variables declaration//GEN-END:variables

}
