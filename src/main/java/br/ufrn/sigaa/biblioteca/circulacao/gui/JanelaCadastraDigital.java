/*
 * Shows a window for registering a library user's fingerprint, filled with the identification,
 * name, birth date and photo of the user held by the main loan form. exibir starts capture through
 * that form's identification utility with this window as receiver. The capture callbacks store the
 * template in digitalCapturada and show the image, quality and messages. A finger button records
 * the finger code in dedo and opens a password window built with this instance.
 * realizaOperacoesAutenticadas then sends template, finger and operator to the circulation
 * controller. Capture ends through fechar or when the frame is disposed.
 */
package br.ufrn.sigaa.biblioteca.circulacao.gui;

import br.ufrn.arq.util.StringUtils;
import br.ufrn.pessoas.biometria.InterfaceFormIdentificacaoDigital;
import br.ufrn.pessoas.biometria.InterfaceFormIdentificacaoSenha;
import br.ufrn.sigaa.biblioteca.circulacao.remoto.BibliotecaDelegate;
import br.ufrn.sigaa.biblioteca.integracao.exceptions.NegocioRemotoBibliotecaDesktopException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;

/**
 * Serves both as the fingerprint capture receiver and as the password-window action target, so the
 * same instance is given to the capture utility in exibir and to every JanelaDigitaSenhaUsuario.
 */
public class JanelaCadastraDigital extends javax.swing.JFrame implements InterfaceFormIdentificacaoDigital, InterfaceFormIdentificacaoSenha {

	/**
	 * Main loan form that supplies the displayed user, the operator id, the web server address,
	 * the capture utility and the error message area.
	 */
	private FormEmprestimo formPrincipal;

	private PainelDigital painelDigital;
	/**
	 * Latest template from extraiuDigital; null or empty means nothing has been captured yet, and
	 * it is reset to null after a successful registration so each registration needs a fresh
	 * capture.
	 */
	private byte[] digitalCapturada;

	/**
	 * Finger code sent with the template: "D" for right, "E" for left, overwritten by whichever
	 * finger button was pressed last.
	 */
	private String dedo = "D";

	private javax.swing.JButton jButtonCadastraDedoDireito;
	private javax.swing.JButton jButtonCadastraDedoEsquedo;
	private javax.swing.JButton jButtonFecharCadastro;
	private javax.swing.JLabel jLabelAjuda;
	private javax.swing.JLabel jLabelDataNascimentoUsuario;
	private javax.swing.JLabel jLabelFotoUsuario;
	private javax.swing.JLabel jLabelIdentificacaoUsuario;
	private javax.swing.JLabel jLabelNomeUsuario;
	private javax.swing.JLabel jLabelQuantidadeCaptura;
	private javax.swing.JLabel jLabelTituloTela;
	private javax.swing.JPanel jPanelBaseDigital;
	private javax.swing.JPanel jPanelIdentificacaoUsuario;
	private javax.swing.JPanel jPanelInfoDigital;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTextArea jTextAreaMensagemAoUsuario;
	/**
	 * Password window opened by the latest finger button press, kept so a later press can dispose
	 * it before opening another.
	 */
	private JanelaDigitaSenhaUsuario janelaSenha;

	/**
	 * Expects form.getUsuario() to return a user, since its fields are read directly from the
	 * first check onward.
	 */
	public JanelaCadastraDigital(FormEmprestimo form){
		formPrincipal = form;
		// initComponents creates every label and panel used below, so it must run before any of
		// them is filled in.
		initComponents();
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		
		
		// Shows one identifier, tried in the order SIAPE, matrícula, CPF, passport; the numeric
		// ones count only when non-null and above zero. For example SIAPE null, matrícula 0 and
		// CPF 123 gives "CPF: 123".
		if( formPrincipal.getUsuario().siape != null && formPrincipal.getUsuario().siape > 0)
			jLabelIdentificacaoUsuario.setText("SIAPE: "+formPrincipal.getUsuario().siape.toString());
		else
			if( formPrincipal.getUsuario().matricula != null && formPrincipal.getUsuario().matricula > 0)
				jLabelIdentificacaoUsuario.setText("MATRÍCULA: "+formPrincipal.getUsuario().matricula.toString());
			else
				if( formPrincipal.getUsuario().cpf != null && formPrincipal.getUsuario().cpf > 0)
					jLabelIdentificacaoUsuario.setText("CPF: "+formPrincipal.getUsuario().cpf.toString());
				else
					if( StringUtils.notEmpty(formPrincipal.getUsuario().passaporte))
						jLabelIdentificacaoUsuario.setText("PASSAPORTE: "+formPrincipal.getUsuario().passaporte);
					else
						jLabelIdentificacaoUsuario.setText("Sem Identificação");
		
		
		if( formPrincipal.getUsuario() != null )
			jLabelNomeUsuario.setText("Nome: "+ formPrincipal.getUsuario().nome);
		else
			jLabelNomeUsuario.setText("");
		
		// Birth date is shown as day/month/four-digit year, or left blank when the user has none.
		if( form.getUsuario().dataNascimento != null )
			jLabelDataNascimentoUsuario.setText("Data de Nascimento: "+
					(new SimpleDateFormat("dd/MM/yyyy")).format(form.getUsuario().dataNascimento));
		else
			jLabelDataNascimentoUsuario.setText("");
		
		// With a photo id the label renders an HTML img loaded from the web application server's
		// verArquivo path, passing a key the circulation controller computes from that id; without
		// one it shows the server's no_picture image. Both are drawn at 70 by 90.
		if( formPrincipal.getUsuario().idFoto != null ){
			String stringFoto = "<html><img width='70' height='90' src='" + formPrincipal
						.getEnderecoServidorAplicacaoWeb() + "/verArquivo?idArquivo=" +
								formPrincipal.getUsuario().idFoto + "&key=" + 
								BibliotecaDelegate.getInstance().getCirculacaoController()
										  						.generateFotoKey(formPrincipal.getUsuario().idFoto.intValue()) 
										  			+ "&salvar=false'></html>";

			jLabelFotoUsuario.setText(stringFoto);
		}else{
			String stringFoto = "<html><img width='70' height='90' src='" + formPrincipal
										.getEnderecoServidorAplicacaoWeb() + "/img/no_picture.png'></html>";
			jLabelFotoUsuario.setText(stringFoto);
		}
		
		// Replaces the help text that initComponents loaded from the resource map.
		jLabelAjuda.setText("<html><p> &nbsp &nbsp &nbsp Tela para cadastrar as digitais dos usuários para" +
				" utilização da identificação biométrica nas operações da biblioteca.</p>" +
				"<br/>" +
				"<p> &nbsp &nbsp &nbsp É possível cadastrar até duas digitais, uma de cada mão, " +
				"para os casos onde o usuário não possua uma digital muito nítida em uma das mãos.</p></html>");
		
		
		// The fingerprint panel fills the centre of jPanelBaseDigital, relying on the BorderLayout
		// set on it in initComponents.
		painelDigital  = new PainelDigital();
		jPanelBaseDigital.add(painelDigital, BorderLayout.CENTER);

		setTitle("Cadastro de digitais ");
		// pack already ran inside initComponents, so the frame size is known when it is placed
		// relative to the main form's component.
		setLocationRelativeTo(form.getComponent());
		// This is the last close operation set, so it wins over EXIT_ON_CLOSE from initComponents
		// and HIDE_ON_CLOSE above; disposing fires windowClosed, which stops capture in
		// formWindowClosed.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
	}


	@SuppressWarnings("unchecked")
	private void initComponents() {

		jLabelTituloTela = new javax.swing.JLabel();
		jButtonCadastraDedoEsquedo = new javax.swing.JButton();
		jButtonCadastraDedoDireito = new javax.swing.JButton();
		jButtonFecharCadastro = new javax.swing.JButton();
		jPanelIdentificacaoUsuario = new javax.swing.JPanel();
		jLabelFotoUsuario = new javax.swing.JLabel();
		jLabelIdentificacaoUsuario = new javax.swing.JLabel();
		jLabelNomeUsuario = new javax.swing.JLabel();
		jLabelDataNascimentoUsuario = new javax.swing.JLabel();
		jPanelInfoDigital = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jTextAreaMensagemAoUsuario = new javax.swing.JTextArea();
		jLabelQuantidadeCaptura = new javax.swing.JLabel();
		jPanelBaseDigital = new javax.swing.JPanel();
		jLabelAjuda = new javax.swing.JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setName("Form");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosed(java.awt.event.WindowEvent evt) {
				formWindowClosed(evt);
			}
		});

		// Entries are looked up by component name plus property, as in "jLabelTituloTela.text", so
		// renaming a component also requires renaming its resource keys.
		org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application
				.getInstance(
						br.ufrn.sigaa.biblioteca.circulacao.BibliotecaCirculacao.class)
				.getContext().getResourceMap(JanelaCadastraDigital.class);
		jLabelTituloTela.setFont(resourceMap.getFont("jLabelTituloTela.font"));
		jLabelTituloTela.setText(resourceMap.getString("jLabelTituloTela.text"));
		jLabelTituloTela.setName("jLabelTituloTela");

		jButtonCadastraDedoEsquedo.setText(resourceMap
				.getString("jButtonCadastraDedoEsquedo.text"));
		jButtonCadastraDedoEsquedo.setName("jButtonCadastraDedoEsquedo");
		jButtonCadastraDedoEsquedo
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jButtonCadastraDedoEsquedoActionPerformed(evt);
					}
				});

		jButtonCadastraDedoDireito.setText(resourceMap
				.getString("jButtonCadastraDedoDireito.text"));
		jButtonCadastraDedoDireito.setName("jButtonCadastraDedoDireito");
		jButtonCadastraDedoDireito
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jButtonCadastraDedoDireitoActionPerformed(evt);
					}
				});

		jButtonFecharCadastro.setFont(resourceMap
				.getFont("jButtonFecharCadastro.font"));
		jButtonFecharCadastro.setText(resourceMap
				.getString("jButtonFecharCadastro.text"));
		jButtonFecharCadastro.setName("jButtonFecharCadastro");
		jButtonFecharCadastro
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						jButtonFecharCadastroActionPerformed(evt);
					}
				});

		jPanelIdentificacaoUsuario.setBorder(javax.swing.BorderFactory
				.createTitledBorder(resourceMap
						.getString("jPanelIdentificacaoUsuario.border.title")));
		jPanelIdentificacaoUsuario.setName("jPanelIdentificacaoUsuario");

		jLabelFotoUsuario.setFont(resourceMap.getFont("jLabelFotoUsuario.font"));
		jLabelFotoUsuario.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabelFotoUsuario
				.setText(resourceMap.getString("jLabelFotoUsuario.text"));
		jLabelFotoUsuario.setName("jLabelFotoUsuario");

		jLabelIdentificacaoUsuario.setFont(resourceMap
				.getFont("jLabelIdentificacaoUsuario.font"));
		jLabelIdentificacaoUsuario.setForeground(resourceMap
				.getColor("jLabelIdentificacaoUsuario.foreground"));
		jLabelIdentificacaoUsuario
				.setText(resourceMap.getString("jLabelIdentificacaoUsuario.text"));
		jLabelIdentificacaoUsuario.setName("jLabelIdentificacaoUsuario");

		jLabelNomeUsuario.setFont(resourceMap.getFont("jLabelNomeUsuario.font"));
		jLabelNomeUsuario.setForeground(resourceMap
				.getColor("jLabelNomeUsuario.foreground"));
		jLabelNomeUsuario.setText(resourceMap.getString("jLabelNomeUsuario.text"));
		jLabelNomeUsuario.setName("jLabelNomeUsuario");

		jLabelDataNascimentoUsuario.setFont(resourceMap
				.getFont("jLabelDataNascimentoUsuario.font"));
		jLabelDataNascimentoUsuario.setForeground(resourceMap
				.getColor("jLabelDataNascimentoUsuario.foreground"));
		jLabelDataNascimentoUsuario
				.setText(resourceMap
						.getString("jLabelDataNascimentoUsuario.text"));
		jLabelDataNascimentoUsuario.setName("jLabelDataNascimentoUsuario");

		javax.swing.GroupLayout jPanelIdentificacaoUsuarioLayout = new javax.swing.GroupLayout(
				jPanelIdentificacaoUsuario);
		jPanelIdentificacaoUsuario
				.setLayout(jPanelIdentificacaoUsuarioLayout);
		jPanelIdentificacaoUsuarioLayout
				.setHorizontalGroup(jPanelIdentificacaoUsuarioLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanelIdentificacaoUsuarioLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												jPanelIdentificacaoUsuarioLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																jLabelNomeUsuario,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																365,
																Short.MAX_VALUE)
														.addGroup(
																jPanelIdentificacaoUsuarioLayout
																		.createSequentialGroup()
																		.addComponent(
																				jLabelFotoUsuario,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				89,
																				javax.swing.GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				jLabelIdentificacaoUsuario))
														.addComponent(
																jLabelDataNascimentoUsuario,
																javax.swing.GroupLayout.Alignment.TRAILING,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																365,
																Short.MAX_VALUE))
										.addContainerGap()));
		jPanelIdentificacaoUsuarioLayout
				.setVerticalGroup(jPanelIdentificacaoUsuarioLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanelIdentificacaoUsuarioLayout
										.createSequentialGroup()
										.addGroup(
												jPanelIdentificacaoUsuarioLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(
																jPanelIdentificacaoUsuarioLayout
																		.createSequentialGroup()
																		.addContainerGap()
																		.addComponent(
																				jLabelFotoUsuario,
																				javax.swing.GroupLayout.PREFERRED_SIZE,
																				100,
																				javax.swing.GroupLayout.PREFERRED_SIZE))
														.addGroup(
																jPanelIdentificacaoUsuarioLayout
																		.createSequentialGroup()
																		.addGap(43,
																				43,
																				43)
																		.addComponent(
																				jLabelIdentificacaoUsuario)))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(jLabelNomeUsuario)
										.addGap(18, 18, 18)
										.addComponent(
												jLabelDataNascimentoUsuario)
										.addContainerGap(23, Short.MAX_VALUE)));

		jPanelInfoDigital.setBorder(javax.swing.BorderFactory
				.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
		jPanelInfoDigital.setName("jPanelInfoDigital");

		jScrollPane1.setName("jScrollPane1");

		jTextAreaMensagemAoUsuario.setColumns(20);
		jTextAreaMensagemAoUsuario.setEditable(false);
		// The text area's font key and name use jTextAreaMensagemUsuario rather than the field
		// name, so resource entries must use that spelling.
		jTextAreaMensagemAoUsuario.setFont(resourceMap
				.getFont("jTextAreaMensagemUsuario.font"));
		jTextAreaMensagemAoUsuario.setRows(3);
		jTextAreaMensagemAoUsuario.setAutoscrolls(false);
		jTextAreaMensagemAoUsuario.setName("jTextAreaMensagemUsuario");
		// Read-only and transparent, it works as the status line that the three message methods
		// write to.
		jTextAreaMensagemAoUsuario.setOpaque(false);
		jScrollPane1.setViewportView(jTextAreaMensagemAoUsuario);

		jLabelQuantidadeCaptura.setFont(resourceMap
				.getFont("jLabelQuantidadeCaptura.font"));
		jLabelQuantidadeCaptura.setText(resourceMap
				.getString("jLabelQuantidadeCaptura.text"));
		jLabelQuantidadeCaptura.setName("jLabelQuantidadeCaptura");

		jPanelBaseDigital.setBackground(resourceMap
				.getColor("jPanelBaseDigital.background"));
		// The minimum size keeps room for the fingerprint image when the info panel is squeezed.
		jPanelBaseDigital.setMinimumSize(new java.awt.Dimension(100, 200));
		jPanelBaseDigital.setName("jPanelBaseDigital");
		jPanelBaseDigital.setLayout(new java.awt.BorderLayout());

		javax.swing.GroupLayout jPanelInfoDigitalLayout = new javax.swing.GroupLayout(
				jPanelInfoDigital);
		jPanelInfoDigital.setLayout(jPanelInfoDigitalLayout);
		jPanelInfoDigitalLayout
				.setHorizontalGroup(jPanelInfoDigitalLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								javax.swing.GroupLayout.Alignment.TRAILING,
								jPanelInfoDigitalLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												jPanelInfoDigitalLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.TRAILING)
														.addComponent(
																jPanelBaseDigital,
																javax.swing.GroupLayout.Alignment.LEADING,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																375,
																Short.MAX_VALUE)
														.addComponent(
																jScrollPane1,
																javax.swing.GroupLayout.Alignment.LEADING,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																375,
																Short.MAX_VALUE)
														.addComponent(
																jLabelQuantidadeCaptura,
																javax.swing.GroupLayout.Alignment.LEADING,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																375,
																Short.MAX_VALUE))
										.addContainerGap()));
		// Inside the info panel the message area is fixed at 71 pixels, the fingerprint area
		// prefers 310 and takes any extra height, and the quality label is fixed at 20.
		jPanelInfoDigitalLayout.setVerticalGroup(jPanelInfoDigitalLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						jPanelInfoDigitalLayout
								.createSequentialGroup()
								.addComponent(jScrollPane1,
										javax.swing.GroupLayout.PREFERRED_SIZE,
										71,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jPanelBaseDigital,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										310, Short.MAX_VALUE)
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jLabelQuantidadeCaptura,
										javax.swing.GroupLayout.PREFERRED_SIZE,
										20,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addContainerGap()));

		jLabelAjuda.setBackground(resourceMap.getColor("jLabelAjuda.background"));
		jLabelAjuda.setFont(resourceMap.getFont("jLabelAjuda.font"));
		jLabelAjuda.setText(resourceMap.getString("jLabelAjuda.text"));
		jLabelAjuda.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		jLabelAjuda.setName("jLabelAjuda");
		jLabelAjuda.setOpaque(true);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally the info panel sits on the left and a column holding the identification
		// panel and the three buttons on the right; the title and help label are trailing-aligned
		// with fixed right gaps of 243 and 70.
		layout.setHorizontalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING).addGroup(
								layout.createSequentialGroup().addComponent(jPanelInfoDigital,
										javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(
										layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.LEADING).addComponent(jButtonCadastraDedoEsquedo,
														javax.swing.GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE).addComponent(
														jButtonCadastraDedoDireito, javax.swing.GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE).addComponent(
																jPanelIdentificacaoUsuario, javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(
																		jButtonFecharCadastro, javax.swing.GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE)).addContainerGap()).addGroup(
																				javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jLabelTituloTela,
																						javax.swing.GroupLayout.PREFERRED_SIZE, 318, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(243, 243,
																								243)).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(
																										jLabelAjuda, javax.swing.GroupLayout.PREFERRED_SIZE, 687,
																										javax.swing.GroupLayout.PREFERRED_SIZE).addGap(70, 70, 70)))));
		// Vertically the title and a 66-pixel help label come first, then the identification panel
		// and buttons stacked beside the info panel; the gap above the right-finger button starts
		// at 54 and stretches.
		layout.setVerticalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addComponent(jLabelTituloTela).addGap(9, 9, 9).addComponent(jLabelAjuda,
						javax.swing.GroupLayout.PREFERRED_SIZE, 66, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addGroup(
								layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
										layout.createSequentialGroup().addComponent(jPanelIdentificacaoUsuario,
												javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED, 54, Short.MAX_VALUE).addComponent(
														jButtonCadastraDedoDireito).addGap(18, 18, 18).addComponent(jButtonCadastraDedoEsquedo).addGap(32,
																32, 32).addComponent(jButtonFecharCadastro, javax.swing.GroupLayout.PREFERRED_SIZE,
																		41, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(16, 16, 16)).addComponent(
																				jPanelInfoDigital, javax.swing.GroupLayout.Alignment.TRAILING,
																				javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.PREFERRED_SIZE)).addGap(26, 26, 26)));

		pack();
	}

	@Override
	public void extraiuDigital(byte[] digital) {
		digitalCapturada = digital;
	}

	@Override
	public void limparTelaDigital() {
		jTextAreaMensagemAoUsuario.setText("");
		jLabelQuantidadeCaptura.setText("");
		painelDigital.setFingerprintImage(null);
		painelDigital.atualizarPainel();
	}

	@Override
	public void mostraMenssagemUsuario(String mensagem) {
		jTextAreaMensagemAoUsuario.setForeground(Color.BLACK);
		jTextAreaMensagemAoUsuario.setText(mensagem);
	}

	@Override
	public void mostraMenssagemInformacaoUsuario(String mensagem) {
		jTextAreaMensagemAoUsuario.setForeground(new Color( 0, 180, 0));
		jTextAreaMensagemAoUsuario.setText(mensagem);
	}

	@Override
	public void mostraMenssagemErroUsuario(String mensagem) {
		jTextAreaMensagemAoUsuario.setForeground(Color.RED);
		jTextAreaMensagemAoUsuario.setText(mensagem);
	}

	@Override
	public void mostraQualidadeDigital(int quality) {
		switch (quality) {
		case 0:
			jLabelQuantidadeCaptura.setText("<html><span color='CC0000'> Baixa Qualidade.</span></html>");
			break;
		case 1:
			jLabelQuantidadeCaptura.setText("<html><span color='000000'> Qualidade Média.</span></html>");
			break;
		case 2:
			jLabelQuantidadeCaptura.setText("<html><span color='00AA00'> Alta Qualidade.</span></html>");
			break;
		default:
			jLabelQuantidadeCaptura.setText("");
			break;
		}
	}

	@Override
	public void mostraImagemDigital(BufferedImage image) {
		// Uses the same setFingerprintImage then atualizarPainel sequence as limparTelaDigital,
		// which passes null to remove the image.
		painelDigital.setFingerprintImage(image);
		painelDigital.atualizarPainel();
	}

	@Override
	public void exibir() {
		limparTelaDigital();
		formPrincipal.getIdentificacaoDigitalUtil().inicializarCaptura(this);
		setVisible(true);
	}

	@Override
	public void fechar() {
		// Stops capture, hides and disposes; dispose fires windowClosed, so formWindowClosed calls
		// finalizarCaptura a second time.
		formPrincipal.getIdentificacaoDigitalUtil().finalizarCaptura();
		setVisible(false);
		dispose();
	}

	@Override
	public void realizaOperacoesAutenticadas() {
		if( digitalCapturada == null || digitalCapturada.length == 0 ){
			mostraMenssagemUsuario("Capture a digital do usuário \n passando o dedo dele sobre o leitor.");
		}else{
			try {
				
				BibliotecaDelegate.getInstance().getCirculacaoController().cadastraDigitalUsuario(
						formPrincipal.getUsuario().idUsuarioBiblioteca,
						digitalCapturada, dedo, (formPrincipal.getIdOperador()) );
				
				// The screen is cleared before the success message is written; in the other order
				// limparTelaDigital would erase the message.
				limparTelaDigital();
				
				// Any code other than "D", case ignored, is described as the left finger.
				String descricaoDedo = (dedo.equalsIgnoreCase("D") ? "direito" : "esquerdo");
				mostraMenssagemInformacaoUsuario(" Digital do dedo "+descricaoDedo+" cadastrada com Sucesso! ");
				
				// Dropping the template means the other finger needs a new capture; pressing a
				// button before that only shows the capture prompt.
				digitalCapturada = null;
			
			}catch(NegocioRemotoBibliotecaDesktopException nex){
				// Business errors from the remote layer show their own text, and any other
				// exception shows a fixed message; in both cases digitalCapturada is kept, so the
				// same capture can be retried.
				mostraMenssagemErroUsuario(nex.getMessage());
			}catch (Exception e) {
				mostraMenssagemErroUsuario("Ocorreu um problema ao tentar cadastrar a digital do usuário");
			}
		}
	}

	@Override
	public void addMensagemSenhaIncorreta() {
		// A wrong password is reported on the main loan form, not in this window's text area.
		formPrincipal.addMensagemErro("Senha incorreta", "A senha digitada está incorreta", true);
	}

	
	
	/**
	 * Reached whenever the frame is disposed, by the title-bar close under DISPOSE_ON_CLOSE or by
	 * fechar, and stops capture on the main form's utility.
	 */
	private void formWindowClosed(java.awt.event.WindowEvent evt) {
		System.out.println("Fechou janela de cadastro de digital...");
		formPrincipal.getIdentificacaoDigitalUtil().finalizarCaptura();
	}

	private void jButtonFecharCadastroActionPerformed(ActionEvent evt) {
		// The close button takes the same path as fechar: stop capture, hide, dispose.
		fechar();
	}

	private void jButtonCadastraDedoDireitoActionPerformed(ActionEvent evt) {
		// Both finger buttons refuse to continue without a template, then differ only in the code
		// stored in dedo before opening the password window with the user's stored password.
		if( digitalCapturada == null || digitalCapturada.length == 0 ){
			mostraMenssagemErroUsuario("Capture a digital do usuário \n passando o dedo dele sobre o leitor.");
		}else{
			// Disposes a password window left from an earlier press so only one is open for this
			// window at a time.
			if(  janelaSenha != null ) janelaSenha.dispose();
			dedo = "D";
			janelaSenha = new JanelaDigitaSenhaUsuario(this, formPrincipal.getUsuario().senha);		
		}
	}

	private void jButtonCadastraDedoEsquedoActionPerformed(ActionEvent evt) {
		if( digitalCapturada == null || digitalCapturada.length == 0 ){
			mostraMenssagemErroUsuario("Capture a digital do usuário \n passando o dedo dele sobre o leitor.");
		}else{
			if(  janelaSenha != null ) janelaSenha.dispose();
			// Because dedo is a shared field, the finger registered is the one chosen by the
			// latest button press, even if an older password window was confirmed.
			dedo = "E";
			janelaSenha = new JanelaDigitaSenhaUsuario(this, formPrincipal.getUsuario().senha);
		}
	}

	

}
