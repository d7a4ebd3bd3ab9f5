/*
 * Builds and runs the library circulation main window. It lays out Swing panels for user search,
 * material search, a pending list of materials to operate on, active loans, checkout, recent
 * operations and messages. The window keeps shared state that background ThreadAcoes and monitor
 * threads read and fill through its public getters and fill methods: the operator, the library of
 * operation, the current user and material, the pending list and the recent operations. Every
 * action button is enabled again from the operator's permissions in the current library, so
 * changing library or loading a user or material recomputes which controls are enabled.
 */
package br.ufrn.sigaa.biblioteca.circulacao.gui;

import br.ufrn.arq.util.PermissaoUtils;
import br.ufrn.arq.util.PropertiesUtil;
import br.ufrn.arq.util.StringUtils;
import br.ufrn.pessoas.biometria.IdentificacaoDigitalUtil;
import br.ufrn.sigaa.biblioteca.circulacao.controle.ThreadAcoes;
import br.ufrn.sigaa.biblioteca.circulacao.controle.ThreadVersao;
import br.ufrn.sigaa.biblioteca.circulacao.controle.TreadMonitoraStatus;
import br.ufrn.sigaa.biblioteca.integracao.dtos.BibliotecaDTO;
import br.ufrn.sigaa.biblioteca.integracao.dtos.EmprestimoDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.MaterialInformacionalDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.OperacaoBibliotecaDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.OperadorDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.UsuarioBibliotecaDto;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.MimeMessage;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * Janela principal da circulação: busca de usuários e materiais, empréstimos, renovações,
 * devoluções, checkout e as últimas operações realizadas. As ações que acessam o servidor são
 * realizadas pela ThreadAcoes.
 */
public class FormEmprestimo extends FrameView {

	/** Quantidade de últimas operações guardadas */
	private static final int QUANTIDADE_ULTIMAS_OPERACOES = 5;
	/** Descrição dos tipos de operação: empréstimo (0), renovação (1) e devolução (2) */
	private static final String[] DESCRICAO_OPERACOES = { "Empréstimo", "Renovação", "Devolução" };

	/**
	 * Copied once from the OperadorDto in the constructor and never changed afterwards; exposed
	 * through getters and included in the error email.
	 */
	private int idOperador;
	private String nomeOperador;
	private int idRegistroEntrada;
	/** Bibliotecas nas quais o operador pode operar */
	private List<BibliotecaDTO> bibliotecasOperador;
	/**
	 * Changed only by alterarBibliotecaOperacao. Every permission check passes
	 * idBibliotecaOperacao, so changing it re-gates all controls.
	 */
	private int idBibliotecaOperacao;
	private String descricaoBibliotecaOperacao;

	/**
	 * Null means no user or no material is loaded. The enable rules in preencheMaterial and
	 * habilitarRenovarEDevolver test both for null.
	 */
	private UsuarioBibliotecaDto usuario;
	private MaterialInformacionalDto material;
	/**
	 * Row i of jListMateriaisAOperar shows element i of this list, because
	 * atualizaListaMateriaisAOperar rebuilds the rows in list order; the Remover button relies on
	 * that index match.
	 */
	private List<EmprestimoDto> materiaisAOperar = new ArrayList<EmprestimoDto>();
	/** Material que impediu a realização das operações */
	private int idMaterialComProblema;
	/** Últimas operações realizadas, da mais antiga para a mais recente */
	private OperacaoBibliotecaDto[] operacoes = new OperacaoBibliotecaDto[QUANTIDADE_ULTIMAS_OPERACOES];
	/** Mensagens mostradas ao operador, a mais recente primeiro */
	private StringBuilder mensagens = new StringBuilder();

	/**
	 * Kept so the Cancelar buttons can interrupt the running search. Each new search replaces the
	 * reference.
	 */
	private ThreadAcoes threadBuscaUsuario;
	private ThreadAcoes threadBuscaMaterial;
	/**
	 * ResourceBundle.getBundle throws MissingResourceException when the bundle cannot be found, so
	 * construction fails in that case. The keys read later are the SMTP ones, email_suporte,
	 * instituicao, sigla_sistema and enderecoServidorAplicacaoWeb.
	 */
	private IdentificacaoDigitalUtil identificacaoDigitalUtil = new IdentificacaoDigitalUtil();
	private ResourceBundle configuracoes = ResourceBundle.getBundle("br.ufrn.sigaa.biblioteca.circulacao.remoto.applicationContext");

	/**
	 * @param aplicacao aplicação de circulação
	 * @param operador operador autenticado
	 * @param biblioteca biblioteca na qual o operador vai operar
	 */
	public FormEmprestimo(SingleFrameApplication aplicacao, OperadorDto operador, BibliotecaDTO biblioteca) {
		// Java requires super to be the first statement.
		super(aplicacao);
		idOperador = operador.idOperador;
		nomeOperador = operador.nome;
		idRegistroEntrada = operador.idRegistroEntrada;
		bibliotecasOperador = operador.bibliotecas;
		// Must come before alterarBibliotecaOperacao, which writes jLabelOperador and enables the
		// controls; before this call those fields are still null.
		initComponents();
		getFrame().setTitle("Circulação da Biblioteca");
		alterarBibliotecaOperacao(biblioteca);

		// Starts a printer connection attempt as soon as the window is built. The Impressora menu
		// starts the same action again on request.
		new ThreadAcoes(this, ThreadAcoes.ACAO_CONECTA_IMPRESSORA).start();
		// setDaemon must be called before start, or Thread throws IllegalThreadStateException. As
		// daemons, the status and version monitors do not keep the JVM alive by themselves.
		Thread[] monitores = { new TreadMonitoraStatus(this), new ThreadVersao(this) };
		for (Thread monitor : monitores) {
			monitor.setDaemon(true);
			monitor.start();
		}
	}

	/**
	 * Steps run in this order: create the components, name them, attach listeners, build the
	 * panels, build the menus, then install all of it in the FrameView.
	 */
	private void initComponents() {
		jLabelOperador = new JLabel();
		jComboBoxCampoBuscaUsuario = new JComboBox<String>(new String[] { "CPF", "Matrícula", "Nome", "Siape", "Passaporte" });
		jTextFieldUsuario = new JTextField(14);
		jCheckBoxUsuarioExterno = new JCheckBox("Usuário externo");
		jButtonBuscarUsuario = new JButton("Buscar Usuário");
		jButtonCancelarBuscaUsuario = new JButton("Cancelar");
		jButtonDigital = new JButton("Digital");
		jLabelUsuario = new JLabel(" ");
		jTextFieldMaterial = new JTextField(18);
		jButtonBuscarMaterial = new JButton("Buscar Material");
		jButtonCancelarBuscaMaterial = new JButton("Cancelar");
		jLabelMaterial = new JLabel(" ");
		jButtonEmprestar = new JButton("Emprestar");
		jButtonRenovar = new JButton("Renovar");
		jButtonDevolver = new JButton("Devolver");
		jListMateriaisAOperar = new JList<String>(new DefaultListModel<String>());
		jButtonRemover = new JButton("Remover");
		jButtonRealizarOperacoes = new JButton("Realizar Operações");
		jTabbedPaneAbas = new JTabbedPane();
		jListEmprestimosAtivos = new JList<String>(new DefaultListModel<String>());
		jTextFieldCheckout = new JTextField(18);
		jButtonCheckoutChecar = new JButton("Checar");
		jLabelCheckoutTitulo = new JLabel(" ");
		jLabelCheckoutBibliotecaMaterial = new JLabel(" ");
		jLabelCheckoutSituacao = new JLabel(" ");
		jLabelCheckoutMatricula = new JLabel(" ");
		jLabelCheckoutNome = new JLabel(" ");
		jLabelCheckoutFoto = new JLabel(" ");
		jListUltimasOperacoes = new JList<String>(new DefaultListModel<String>());
		jButtonDesfazer = new JButton("Desfazer");
		jEditorPaneMensagens = new JEditorPane("text/html", "");
		jPanelStatus = new JPanelStatus();
		jMenuItemCadastrarDigital = new JMenuItem("Cadastrar digital");
		// Each setting item starts from its saved value. When nothing is saved it uses the default
		// given here, so only Sem impressora starts unchecked.
		jCheckBoxMenuItemSemImpressora = itemConfiguracao("Sem impressora", "sem_impressora", false);
		jCheckBoxMenuItemComprovanteEmprestimo = itemConfiguracao("Comprovante de empréstimo", "comprovante_emprestimo", true);
		jCheckBoxMenuItemComprovanteRenovacao = itemConfiguracao("Comprovante de renovação", "comprovante_renovacao", true);
		jCheckBoxMenuItemComprovanteDevolucao = itemConfiguracao("Comprovante de devolução", "comprovante_devolucao", true);
		jCheckBoxMenuItemAvisoReserva = itemConfiguracao("Aviso de reserva", "aviso_reserva", true);

		// nomeados and nomes are parallel arrays. Element i of nomes becomes the name of element i
		// of nomeados, so a new named component must be added at the same position in both.
		Component[] nomeados = { jComboBoxCampoBuscaUsuario, jTextFieldUsuario, jCheckBoxUsuarioExterno, jButtonBuscarUsuario,
				jButtonCancelarBuscaUsuario, jButtonDigital, jLabelUsuario, jTextFieldMaterial, jButtonBuscarMaterial,
				jButtonCancelarBuscaMaterial, jLabelMaterial, jButtonEmprestar, jButtonRenovar, jButtonDevolver, jListMateriaisAOperar,
				jButtonRemover, jButtonRealizarOperacoes, jListEmprestimosAtivos, jTextFieldCheckout, jButtonCheckoutChecar,
				jLabelCheckoutSituacao, jListUltimasOperacoes, jButtonDesfazer, jEditorPaneMensagens, jLabelOperador };
		String[] nomes = { "jComboBoxCampoBuscaUsuario", "jTextFieldUsuario", "jCheckBoxUsuarioExterno", "jButtonBuscarUsuario",
				"jButtonCancelarBuscaUsuario", "jButtonDigital", "jLabelUsuario", "jTextFieldMaterial", "jButtonBuscarMaterial",
				"jButtonCancelarBuscaMaterial", "jLabelMaterial", "jButtonEmprestar", "jButtonRenovar", "jButtonDevolver", "jListMateriaisAOperar",
				"jButtonRemover", "jButtonRealizarOperacoes", "jListEmprestimosAtivos", "jTextFieldCheckout", "jButtonCheckoutChecar",
				"jLabelCheckoutSituacao", "jListUltimasOperacoes", "jButtonDesfazer", "jEditorPaneMensagens", "jLabelOperador" };
		// The loop is bounded by nomes.length. If nomes had more entries than nomeados, it would
		// throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < nomes.length; i++)
			nomeados[i].setName(nomes[i]);

		// Enter in the field goes through doClick. doClick does nothing on a disabled button, so
		// Enter cannot start a second search while buscarUsuario has the button disabled.
		jTextFieldUsuario.addActionListener(evt -> jButtonBuscarUsuario.doClick());
		jButtonBuscarUsuario.addActionListener(evt -> buscarUsuario());
		// The interrupt only sets the search thread's flag, which
		// configuraInformacoesUsuarioEncontradoVerificandoCancelamentoOperacao tests. The search
		// button is re-enabled here at once.
		jButtonCancelarBuscaUsuario.addActionListener(evt -> {
			threadBuscaUsuario.interrupt();
			habilitaBotaoBuscaUsuario();
		});
		jButtonDigital.addActionListener(evt -> abreFormIdentificacao(FormIdentificacao.Operacao.BUSCAR_USUARIO));
		jTextFieldMaterial.addActionListener(evt -> jButtonBuscarMaterial.doClick());
		jButtonBuscarMaterial.addActionListener(evt -> buscarMaterial());
		// Unlike the user cancel, this handler only interrupts and does not restore the search
		// button; habilitaBotaoBuscaMaterial is what restores it.
		jButtonCancelarBuscaMaterial.addActionListener(evt -> threadBuscaMaterial.interrupt());
		// Both buttons call the same method, so the pending entry does not record which of the two
		// was pressed.
		jButtonEmprestar.addActionListener(evt -> adicionaMaterialAOperar());
		jButtonRenovar.addActionListener(evt -> adicionaMaterialAOperar());
		// The button is disabled before the thread starts, so a second click cannot start another
		// return. getBotaoDevolver exposes the button so it can be enabled again.
		jButtonDevolver.addActionListener(evt -> {
			jButtonDevolver.setEnabled(false);
			new ThreadAcoes(this, ThreadAcoes.ACAO_DEVOLVER).start();
		});
		// getSelectedIndex returns -1 when no row is selected, which the guard skips. The list is
		// redrawn in both cases.
		jButtonRemover.addActionListener(evt -> {
			if (jListMateriaisAOperar.getSelectedIndex() >= 0)
				materiaisAOperar.remove(jListMateriaisAOperar.getSelectedIndex());
			atualizaListaMateriaisAOperar();
		});
		// Does not run the operations directly. It first opens FormIdentificacao in
		// AUTENTICAR_USUARIO mode, and realizaOperacoes is the entry that starts them.
		jButtonRealizarOperacoes.addActionListener(evt -> abreFormIdentificacao(FormIdentificacao.Operacao.AUTENTICAR_USUARIO));
		jTextFieldCheckout.addActionListener(evt -> jButtonCheckoutChecar.doClick());
		// Disabled and relabelled while checking. getBotaoCheckoutChecar exposes the button so its
		// state can be restored.
		jButtonCheckoutChecar.addActionListener(evt -> {
			jButtonCheckoutChecar.setEnabled(false);
			jButtonCheckoutChecar.setText("Checando...");
			new ThreadAcoes(this, ThreadAcoes.ACAO_CHECKOUT).start();
		});
		jButtonDesfazer.addActionListener(evt -> new ThreadAcoes(this, ThreadAcoes.ACAO_DESFAZER_OPERACAO).start());

		// Three equal rows: the search controls, the fingerprint button with the external-user
		// box, and the label that shows the found user.
		JPanel jPanelUsuario = painel("Usuário", new GridLayout(3, 1),
				painel(null, new FlowLayout(FlowLayout.LEFT), jComboBoxCampoBuscaUsuario, jTextFieldUsuario, jButtonBuscarUsuario, jButtonCancelarBuscaUsuario),
				painel(null, new FlowLayout(FlowLayout.LEFT), jButtonDigital, jCheckBoxUsuarioExterno), jLabelUsuario);

		JPanel jPanelMaterial = painel("Material", new GridLayout(3, 1),
				painel(null, new FlowLayout(FlowLayout.LEFT), jTextFieldMaterial, jButtonBuscarMaterial, jButtonCancelarBuscaMaterial),
				jLabelMaterial, painel(null, new FlowLayout(FlowLayout.LEFT), jButtonEmprestar, jButtonRenovar, jButtonDevolver));

		// painel adds the scroll pane without a constraint, so BorderLayout places it in CENTER.
		// The button row is added separately to SOUTH.
		JPanel jPanelMateriaisAOperar = painel("Materiais a Operar", new BorderLayout(), new JScrollPane(jListMateriaisAOperar));
		jPanelMateriaisAOperar.add(painel(null, new FlowLayout(FlowLayout.RIGHT), jButtonRemover, jButtonRealizarOperacoes), BorderLayout.SOUTH);

		// Cada linha do checkout fica com a sua altura; a situação, que quebra em várias linhas, fica com o resto
		JPanel jPanelCheckoutDados = new JPanel(new GridBagLayout());
		// gridx 0 with the default relative gridy stacks each added component in a new row of one
		// column. weightx 1 with fill BOTH stretches each row to full width. GridBagLayout copies
		// the constraints on add, so reusing this one object per row is fine.
		GridBagConstraints linha = new GridBagConstraints();
		linha.gridx = 0;
		linha.weightx = 1;
		linha.fill = GridBagConstraints.BOTH;
		for (Component componente : new Component[] { painel(null, new FlowLayout(FlowLayout.LEFT), new JLabel("Código de barras:"), jTextFieldCheckout,
				jButtonCheckoutChecar), jLabelCheckoutTitulo, jLabelCheckoutBibliotecaMaterial, jLabelCheckoutSituacao, jLabelCheckoutMatricula, jLabelCheckoutNome }) {
			// Only the situation label gets weighty 1, so all extra vertical space goes to it and
			// the other rows keep their preferred height.
			linha.weighty = componente == jLabelCheckoutSituacao ? 1 : 0;
			jPanelCheckoutDados.add(componente, linha);
		}
		JPanel jPanelCheckout = painel(null, new BorderLayout(), jPanelCheckoutDados);
		jPanelCheckout.add(jLabelCheckoutFoto, BorderLayout.EAST);
		// Tab order fixes the indices: 0 is active loans and 1 is checkout.
		// habilitaOperacoesUsuarioPodeFazer addresses the checkout tab by index 1, so reordering
		// the tabs breaks it.
		jTabbedPaneAbas.addTab("Empréstimos Ativos", new JScrollPane(jListEmprestimosAtivos));
		jTabbedPaneAbas.addTab("Checkout", jPanelCheckout);

		JPanel jPanelUltimasOperacoes = painel("Últimas Operações", new BorderLayout(), new JScrollPane(jListUltimasOperacoes));
		jPanelUltimasOperacoes.add(painel(null, new FlowLayout(FlowLayout.RIGHT), jButtonDesfazer), BorderLayout.SOUTH);

		// Read-only display; its whole text is rewritten by adicionaMensagem.
		jEditorPaneMensagens.setEditable(false);
		JPanel jPanelMensagens = painel("Mensagens", new BorderLayout(), new JScrollPane(jEditorPaneMensagens));

		// Left half: the user and material panels stacked at the top, with the pending list
		// filling the rest. Right half: three equal rows for tabs, recent operations and messages.
		JPanel jPanelEsquerda = painel(null, new BorderLayout(), jPanelMateriaisAOperar);
		jPanelEsquerda.add(painel(null, new GridLayout(2, 1), jPanelUsuario, jPanelMaterial), BorderLayout.NORTH);
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setName("mainPanel");
		mainPanel.setPreferredSize(new Dimension(1150, 720));
		mainPanel.add(jLabelOperador, BorderLayout.NORTH);
		mainPanel.add(painel(null, new GridLayout(1, 2), jPanelEsquerda,
				painel(null, new GridLayout(3, 1), jTabbedPaneAbas, jPanelUltimasOperacoes, jPanelMensagens)), BorderLayout.CENTER);

		// Small fixed preferred size for the server/version status indicator shown in the status
		// bar.
		jPanelStatus.setPreferredSize(new Dimension(45, 12));
		JPanel statusPanel = painel(null, new FlowLayout(FlowLayout.LEFT), new JLabel("Servidor / Versão:"), jPanelStatus);

		JMenuItem jMenuItemVisualizarRegistros = new JMenuItem("Visualizar registros");
		JMenuItem jMenuItemApagarRegistros = new JMenuItem("Apagar registros");
		JMenuItem jMenuItemAlterarBiblioteca = new JMenuItem("Alterar biblioteca");
		JMenuItem jMenuItemSair = new JMenuItem("Sair");
		JMenuItem jMenuItemConectarImpressora = new JMenuItem("Conectar impressora");
		// Fingerprint registration needs a loaded user. Without one it only posts an error message
		// with a beep.
		jMenuItemCadastrarDigital.addActionListener(evt -> {
			if (usuario == null)
				addMensagemErro("Usuário não informado", "Busque o usuário cujas digitais serão cadastradas.", true);
			else
				new JanelaCadastraDigital(this).exibir();
		});
		jMenuItemVisualizarRegistros.addActionListener(evt -> new JanelaEscolheDataRegistros(this, JanelaEscolheDataRegistros.TipoOperacao.VISUALIZAR_REGISTROS));
		jMenuItemApagarRegistros.addActionListener(evt -> new JanelaEscolheDataRegistros(this, JanelaEscolheDataRegistros.TipoOperacao.APAGAR_REGISTROS));
		// Offers only the libraries that came with the operator at login.
		jMenuItemAlterarBiblioteca.addActionListener(evt -> new JanelaEscolheBibliotecaOperacao(this, bibliotecasOperador));
		// Closes through the Application's exit rather than System.exit.
		jMenuItemSair.addActionListener(evt -> getApplication().exit());
		jMenuItemConectarImpressora.addActionListener(evt -> new ThreadAcoes(this, ThreadAcoes.ACAO_CONECTA_IMPRESSORA).start());

		JMenu jMenuOperacoes = new JMenu("Operações");
		for (JMenuItem item : new JMenuItem[] { jMenuItemCadastrarDigital, jMenuItemVisualizarRegistros, jMenuItemApagarRegistros, jMenuItemAlterarBiblioteca, jMenuItemSair })
			jMenuOperacoes.add(item);
		JMenu jMenuImpressora = new JMenu("Impressora");
		for (JMenuItem item : new JMenuItem[] { jMenuItemConectarImpressora, jCheckBoxMenuItemSemImpressora, jCheckBoxMenuItemComprovanteEmprestimo,
				jCheckBoxMenuItemComprovanteRenovacao, jCheckBoxMenuItemComprovanteDevolucao, jCheckBoxMenuItemAvisoReserva })
			jMenuImpressora.add(item);
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(jMenuOperacoes);
		menuBar.add(jMenuImpressora);

		// Installs the main panel, menu bar and status bar in the FrameView that was given the
		// application in the constructor.
		setComponent(mainPanel);
		setMenuBar(menuBar);
		setStatusBar(statusPanel);
	}

	/** Cria um painel com os componentes informados, com borda de título quando houver título */
	private static JPanel painel(String titulo, LayoutManager layout, Component... componentes) {
		// A null title gives a plain panel with no border. Components are added in order without
		// constraints, so a BorderLayout caller passes one component and adds the others with
		// explicit positions.
		JPanel painel = new JPanel(layout);
		if (titulo != null)
			painel.setBorder(BorderFactory.createTitledBorder(titulo));
		for (Component componente : componentes)
			painel.add(componente);
		return painel;
	}

	/** Cria um item de menu que liga ou desliga uma configuração guardada no arquivo config.properties */
	private static JCheckBoxMenuItem itemConfiguracao(String texto, String configuracao, boolean valorPadrao) {
		// No saved value gives valorPadrao. Otherwise Boolean.parseBoolean gives true only for
		// "true" in any letter case, so "TRUE" selects the item and "yes" clears it.
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(texto);
		String valor = PropertiesUtil.recuperaConfiguracao(configuracao);
		item.setSelected(valor == null ? valorPadrao : Boolean.parseBoolean(valor));
		// Every click writes the new state back at once, so the choice persists across runs.
		item.addActionListener(evt -> PropertiesUtil.gravaConfiguracao(configuracao, String.valueOf(item.isSelected())));
		return item;
	}

	/** Identificação do usuário: SIAPE, matrícula, CPF ou passaporte */
	static String identificacaoUsuario(UsuarioBibliotecaDto usuario) {
		// Precedence is SIAPE, then matrícula, then CPF, then passaporte. The first three are
		// tested only for null, so an empty SIAPE still gives "SIAPE: ". The passport must be
		// non-blank, otherwise the text is "Sem identificação".
		if (usuario.siape != null)
			return "SIAPE: " + usuario.siape;
		if (usuario.matricula != null)
			return "Matrícula: " + usuario.matricula;
		if (usuario.cpf != null)
			return "CPF: " + usuario.cpf;
		return StringUtils.notEmpty(usuario.passaporte) ? "Passaporte: " + usuario.passaporte : "Sem identificação";
	}

	/**
	 * Bound to the current library of operation, so the answer changes after
	 * alterarBibliotecaOperacao.
	 */
	private boolean possuiPermissaoCirculacao() {
		return PermissaoUtils.getInstance().possuiPermissaoBibliotecarioOuCirculacao(idBibliotecaOperacao);
	}

	/**
	 * The search button is disabled and Cancelar enabled before the thread starts. A new
	 * ThreadAcoes is created per search, and the field keeps it for cancelling.
	 */
	private void buscarUsuario() {
		jButtonBuscarUsuario.setEnabled(false);
		jButtonCancelarBuscaUsuario.setEnabled(true);
		threadBuscaUsuario = new ThreadAcoes(this, ThreadAcoes.ACAO_USUARIO);
		threadBuscaUsuario.start();
	}

	/**
	 * Same pattern as the user search, but the search button text also changes.
	 * habilitaBotaoBuscaMaterial puts the original text back.
	 */
	private void buscarMaterial() {
		jButtonBuscarMaterial.setEnabled(false);
		jButtonBuscarMaterial.setText("Buscando...");
		jButtonCancelarBuscaMaterial.setEnabled(true);
		threadBuscaMaterial = new ThreadAcoes(this, ThreadAcoes.ACAO_MATERIAL);
		threadBuscaMaterial.start();
	}

	/**
	 * A fresh FormIdentificacao is built on every call and told its mode before being shown.
	 */
	private void abreFormIdentificacao(FormIdentificacao.Operacao operacao) {
		FormIdentificacao formIdentificacao = new FormIdentificacao(this);
		formIdentificacao.setaOperacao(operacao);
		formIdentificacao.exibir();
	}

	/** Adiciona o material encontrado à lista de materiais a operar; o servidor decide se é empréstimo ou renovação */
	private void adicionaMaterialAOperar() {
		// A new EmprestimoDto wrapping the current material. List.contains compares with
		// EmprestimoDto's equals, so what counts as a duplicate depends on that method.
		EmprestimoDto emprestimo = new EmprestimoDto();
		emprestimo.materialDto = material;
		if (!materiaisAOperar.contains(emprestimo))
			materiaisAOperar.add(emprestimo);
		// The material is cleared after it is queued, so the next barcode has to be searched anew.
		// Focus returns to the material field for that.
		limpaMaterial();
		atualizaListaMateriaisAOperar();
		jTextFieldMaterial.requestFocus();
	}

	/**
	 * Habilita os controles conforme as permissões do operador na biblioteca de operação.
	 */
	public void habilitaOperacoesUsuarioPodeFazer() {
		// Two independent permissions: circulacao gates search, operations and undo, and checkout
		// gates the checkout tab.
		boolean circulacao = possuiPermissaoCirculacao();
		boolean checkout = PermissaoUtils.getInstance().possuiPermissaoCheckOut(idBibliotecaOperacao);
		for (Component componente : new Component[] { jComboBoxCampoBuscaUsuario, jTextFieldUsuario, jCheckBoxUsuarioExterno, jButtonBuscarUsuario,
				jButtonDigital, jTextFieldMaterial, jButtonBuscarMaterial, jButtonDesfazer })
			componente.setEnabled(circulacao);
		// Both Cancelar buttons start disabled here; only buscarUsuario and buscarMaterial enable
		// them.
		jButtonCancelarBuscaUsuario.setEnabled(false);
		jButtonCancelarBuscaMaterial.setEnabled(false);
		jTextFieldCheckout.setEnabled(checkout);
		jButtonCheckoutChecar.setEnabled(checkout);
		jTabbedPaneAbas.setEnabledAt(1, checkout);
		// Checkout-only operators land on tab 1. For example, checkout=true and circulacao=false
		// selects 1, while any operator with circulation permission lands on tab 0.
		jTabbedPaneAbas.setSelectedIndex(checkout && !circulacao ? 1 : 0);
		// Fingerprint registration needs the stricter bibliotecário permission, not just
		// circulation permission.
		jMenuItemCadastrarDigital.setEnabled(PermissaoUtils.getInstance().possuiPermissaoBibliotecario(idBibliotecaOperacao));
		// The material buttons and the pending-list buttons also depend on
		// possuiPermissaoCirculacao, so they are recomputed for the new permissions.
		preencheMaterial();
		atualizaListaMateriaisAOperar();
	}

	/**
	 * Troca a biblioteca na qual o operador opera, aplicando as permissões que ele tem nela.
	 */
	public void alterarBibliotecaOperacao(BibliotecaDTO biblioteca) {
		// The header label is rewritten, then every control is re-gated for the new library.
		idBibliotecaOperacao = biblioteca.getIdBiblioteca();
		descricaoBibliotecaOperacao = biblioteca.getDescricaoBiblioteca();
		jLabelOperador.setText("<html><b>Operador:</b> " + nomeOperador + " &nbsp; <b>Biblioteca:</b> " + descricaoBibliotecaOperacao + "</html>");
		habilitaOperacoesUsuarioPodeFazer();
	}

	public UsuarioBibliotecaDto getUsuario() {
		return usuario;
	}

	/** Guarda o usuário e mostra a sua identificação */
	public void setUsuario(UsuarioBibliotecaDto usuario) {
		// A single space rather than empty text keeps the label showing a line when no user is
		// loaded.
		this.usuario = usuario;
		jLabelUsuario.setText(usuario == null ? " " : "<html><b>" + usuario.nome + "</b> - " + identificacaoUsuario(usuario) + "</html>");
	}

	public void limpaUsuario() {
		// Active loans are redrawn too, because preencheEmprestimosAtivos reads the user field
		// that has just been nulled.
		setUsuario(null);
		preencheEmprestimosAtivos();
	}

	/**
	 * Mostra o usuário encontrado, os seus empréstimos ativos e habilita as operações com ele.
	 */
	public void configuraInformacoesUsuarioEncontrado(UsuarioBibliotecaDto usuarioEncontrado) {
		// setUsuario must run first because preencheEmprestimosAtivos and preencheMaterial read
		// usuario. preencheMaterial then re-evaluates Emprestar and Renovar now that a user
		// exists.
		setUsuario(usuarioEncontrado);
		preencheEmprestimosAtivos();
		jTextFieldUsuario.setText("");
		habilitaBotaoBuscaUsuario();
		preencheMaterial();
		jTextFieldMaterial.requestFocus();
	}

	/**
	 * Mostra o usuário encontrado, a não ser que o operador tenha cancelado a busca (a thread da
	 * busca foi interrompida).
	 */
	public void configuraInformacoesUsuarioEncontradoVerificandoCancelamentoOperacao(UsuarioBibliotecaDto usuarioEncontrado) {
		// Tests the calling thread's interrupt flag, so it reflects a cancellation only when
		// called on the search thread that Cancelar interrupted.
		if (!Thread.currentThread().isInterrupted())
			configuraInformacoesUsuarioEncontrado(usuarioEncontrado);
	}

	public String getTextBuscaUsuario() {
		return jTextFieldUsuario.getText();
	}

	/** Campo da busca de usuário: 1 CPF, 2 matrícula, 3 nome, 4 SIAPE, 5 passaporte */
	public int getIndexCampoBuscaSelecionado() {
		return jComboBoxCampoBuscaUsuario.getSelectedIndex() + 1;
	}

	public boolean getBuscarUsuarioExterno() {
		return jCheckBoxUsuarioExterno.isSelected();
	}

	public JComboBox<String> getComboCampoBuscaUsuario() {
		return jComboBoxCampoBuscaUsuario;
	}

	public JTextField getCampoUsuario() {
		return jTextFieldUsuario;
	}

	public JanelaListaUsuarios getNovaJanelaListaUsuarios() {
		return new JanelaListaUsuarios(this);
	}

	public void habilitaBotaoBuscaUsuario() {
		// Re-enables according to permission rather than unconditionally, so the button stays off
		// for operators without circulation permission.
		jButtonBuscarUsuario.setEnabled(possuiPermissaoCirculacao());
		jButtonCancelarBuscaUsuario.setEnabled(false);
	}

	public void habilitaBotaoBuscaMaterial() {
		jButtonBuscarMaterial.setEnabled(possuiPermissaoCirculacao());
		jButtonBuscarMaterial.setText("Buscar Material");
		jButtonCancelarBuscaMaterial.setEnabled(false);
	}

	public MaterialInformacionalDto getMaterial() {
		return material;
	}

	public void setMaterial(MaterialInformacionalDto material) {
		// Only stores the material; the label and buttons change when preencheMaterial is called
		// afterwards.
		this.material = material;
	}

	public void limpaMaterial() {
		setMaterial(null);
		preencheMaterial();
	}

	/**
	 * Mostra o material encontrado e habilita as operações possíveis com ele.
	 */
	public void preencheMaterial() {
		// Null gives a blank label. Otherwise the label shows the barcode, then the title in bold,
		// the author and the situation in italics; tituloDto must not be null.
		jLabelMaterial.setText(material == null ? " " : "<html>(" + material.codigoBarras + ") <b>" + material.tituloDto.titulo + "</b> - "
				+ material.tituloDto.autor + " &nbsp; <i>" + material.situacao + "</i></html>");
		// Emprestar needs all four conditions: permission, a loaded user, a material, and that
		// material flagged available.
		jButtonEmprestar.setEnabled(possuiPermissaoCirculacao() && usuario != null && material != null && material.estaDisponivel);
		habilitarRenovarEDevolver();
	}

	/** Habilita a renovação (com um usuário) e a devolução de um material emprestado */
	public void habilitarRenovarEDevolver() {
		// Devolver needs no user but Renovar does. For example, a lent material with no user
		// loaded enables Devolver and leaves Renovar disabled.
		boolean emprestado = possuiPermissaoCirculacao() && material != null && material.estaEmprestado;
		jButtonRenovar.setEnabled(emprestado && usuario != null);
		jButtonDevolver.setEnabled(emprestado);
	}

	public JTextField getCampoMaterial() {
		return jTextFieldMaterial;
	}

	public JButton getBotaoMaterial() {
		return jButtonBuscarMaterial;
	}

	public JButton getBotaoCancelarBuscaMaterial() {
		return jButtonCancelarBuscaMaterial;
	}

	public JButton getBotaoDevolver() {
		return jButtonDevolver;
	}

	public List<EmprestimoDto> getMateriaisAOperar() {
		// Returns the field itself, so changes made through it affect the pending list but are not
		// shown until atualizaListaMateriaisAOperar runs.
		return materiaisAOperar;
	}

	public void limpaMateriaisAOperar() {
		materiaisAOperar.clear();
		// Clearing the list also clears the problem marker, so a stale mark cannot show on the
		// next batch.
		idMaterialComProblema = 0;
		atualizaListaMateriaisAOperar();
	}

	/** Marca o material que impediu a realização das operações */
	public void marcaOperacoesComProblema(int idMaterial) {
		// Only records the id; the red mark appears once atualizaListaMateriaisAOperar redraws the
		// list.
		idMaterialComProblema = idMaterial;
	}

	/** Mostra a lista de materiais a operar, destacando o material com problema */
	public void atualizaListaMateriaisAOperar() {
		DefaultListModel<String> modelo = (DefaultListModel<String>) jListMateriaisAOperar.getModel();
		// The rows are rebuilt from scratch on every call, which keeps row indices equal to list
		// positions.
		modelo.clear();
		for (EmprestimoDto emprestimo : materiaisAOperar) {
			String descricao = emprestimo.materialDto.codigoBarras + " - " + emprestimo.materialDto.tituloDto.titulo;
			// A row is marked when its idMaterial equals idMaterialComProblema. After
			// limpaMateriaisAOperar the marker is 0, so only a material with id 0 would match.
			modelo.addElement(emprestimo.materialDto.idMaterial == idMaterialComProblema
					? "<html><font color='#AA0000'>" + descricao + " (problema)</font></html>" : descricao);
		}
		// Remover depends only on the list being non-empty; Realizar Operações also needs
		// circulation permission.
		jButtonRemover.setEnabled(!materiaisAOperar.isEmpty());
		jButtonRealizarOperacoes.setEnabled(possuiPermissaoCirculacao() && !materiaisAOperar.isEmpty());
	}

	public JButton getBotaoRealizarOperacoes() {
		return jButtonRealizarOperacoes;
	}

	/** Realiza as operações da lista de materiais a operar, depois que o usuário foi autenticado */
	public void realizaOperacoes() {
		// Each call starts its own ThreadAcoes with the operations action.
		new ThreadAcoes(this, ThreadAcoes.ACAO_OPERACOES).start();
	}

	/** Mostra os empréstimos ativos do usuário na primeira aba */
	public void preencheEmprestimosAtivos() {
		DefaultListModel<String> modelo = (DefaultListModel<String>) jListEmprestimosAtivos.getModel();
		modelo.clear();
		// With no user, or a user whose loan list is null, the list stays empty.
		if (usuario != null && usuario.emprestimos != null) {
			for (EmprestimoDto emprestimo : usuario.emprestimos)
				modelo.addElement(emprestimo.materialDto.codigoBarras + " - " + emprestimo.materialDto.tituloDto.titulo + " - Prazo: "
						+ emprestimo.prazoFormatado + (emprestimo.status == EmprestimoDto.STATUS_ATRASADO ? " (ATRASADO)" : ""));
		}
	}

	public OperacaoBibliotecaDto[] getOperacoes() {
		// Returns the array itself, so entries written through it show up in
		// mostraUltimaOperacoesUsuario.
		return operacoes;
	}

	public JList<String> getListUltimasOperacoes() {
		return jListUltimasOperacoes;
	}

	/** Mostra as últimas operações, a mais recente primeiro */
	public void mostraUltimaOperacoesUsuario() {
		DefaultListModel<String> modelo = (DefaultListModel<String>) jListUltimasOperacoes.getModel();
		modelo.clear();
		// Walks from the last slot down and skips null slots. With only slots 0 and 1 filled, it
		// shows slot 1, then slot 0.
		for (int i = operacoes.length - 1; i >= 0; i--) {
			if (operacoes[i] != null)
				modelo.addElement(DESCRICAO_OPERACOES[operacoes[i].tipo] + ": " + operacoes[i].infoMaterial + " - Prazo: " + operacoes[i].getPrazoFormatado());
		}
	}

	public JTabbedPane getPanelAbas() {
		return jTabbedPaneAbas;
	}

	public JTextField getCampoCheckoutCB() {
		return jTextFieldCheckout;
	}

	public JButton getBotaoCheckoutChecar() {
		return jButtonCheckoutChecar;
	}

	public void limpaTelaCheckOut() {
		// Every checkout label, the photo label included, has its text reset to a single space.
		for (JLabel label : new JLabel[] { jLabelCheckoutTitulo, jLabelCheckoutBibliotecaMaterial, jLabelCheckoutSituacao, jLabelCheckoutMatricula,
				jLabelCheckoutNome, jLabelCheckoutFoto })
			label.setText(" ");
	}

	public JLabel getLabelCheckoutTitulo() {
		return jLabelCheckoutTitulo;
	}

	public JLabel getLabelCheckoutBibliotecaMaterial() {
		return jLabelCheckoutBibliotecaMaterial;
	}

	public JLabel getLabelCheckoutSituacao() {
		return jLabelCheckoutSituacao;
	}

	public JLabel getLabelCheckoutMatricula() {
		return jLabelCheckoutMatricula;
	}

	public JLabel getLabelCheckoutNome() {
		return jLabelCheckoutNome;
	}

	public JLabel getLabelCheckoutFoto() {
		return jLabelCheckoutFoto;
	}

	/** Mostra uma mensagem ao operador; o alerta emite um som */
	public void addMensagem(String mensagem, boolean alerta) {
		// Each message is wrapped in its own div, so it renders as a separate block.
		adicionaMensagem("<div>" + mensagem + "</div>", alerta);
	}

	public void addMensagemSucesso(String mensagem) {
		adicionaMensagem("<div style='color:#007700'>" + mensagem + "</div>", false);
	}

	public void addMensagemErro(String titulo, String mensagem, boolean alerta) {
		// A blank or null title drops the bold prefix. For example, a null title with "Falhou"
		// renders just "Falhou" in red.
		adicionaMensagem("<div style='color:#AA0000'>" + (StringUtils.isEmpty(titulo) ? "" : "<b>" + titulo + ":</b> ") + mensagem + "</div>", alerta);
	}

	public void addMensagemErroConexao() {
		addMensagemErro("Erro de conexão", "Não foi possível comunicar com o servidor da biblioteca. Verifique a conexão de rede e tente novamente.", true);
	}

	/** Coloca a mensagem no início da área de mensagens */
	private synchronized void adicionaMensagem(String mensagem, boolean alerta) {
		// synchronized on the form, so the insert and the setText of one message cannot interleave
		// with another caller's. The whole HTML document is rebuilt from the buffer each time.
		mensagens.insert(0, mensagem);
		jEditorPaneMensagens.setText("<html><body>" + mensagens + "</body></html>");
		// The newest message is at the top, so moving the caret to 0 scrolls it into view.
		jEditorPaneMensagens.setCaretPosition(0);
		if (alerta)
			Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Avisa o operador do erro inesperado e o envia por e-mail ao suporte, com o operador e a biblioteca.
	 */
	public void enviarEmailErro(Throwable erro) {
		// The operator is told before the email is attempted, so the message appears even if
		// sending fails.
		erro.printStackTrace();
		addMensagemErro("Erro inesperado", "Ocorreu um erro inesperado na aplicação. Ele foi informado ao suporte.", true);
		// Any failure here, including a missing bundle key (MissingResourceException) or a
		// Transport error, is caught and only printed. Callers never see an exception from this
		// method.
		try {
			Properties propriedades = new Properties();
			propriedades.put("mail.smtp.host", configuracoes.getString("smtp_servidor"));
			propriedades.put("mail.smtp.port", configuracoes.getString("smtp_porta"));
			StringWriter pilha = new StringWriter();
			erro.printStackTrace(new PrintWriter(pilha));

			MimeMessage email = new MimeMessage(Session.getInstance(propriedades));
			// Sender and recipient are both the email_suporte address from the bundle.
			email.setFrom(configuracoes.getString("email_suporte"));
			email.setRecipients(Message.RecipientType.TO, configuracoes.getString("email_suporte"));
			email.setSubject("Erro na aplicação de circulação da biblioteca");
			// The body carries the operator's name and id, the library's description and id, and
			// the full stack trace.
			email.setText("Operador: " + nomeOperador + " (" + idOperador + ")\nBiblioteca: " + descricaoBibliotecaOperacao + " ("
					+ idBibliotecaOperacao + ")\n\n" + pilha, "UTF-8");
			Transport.send(email);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getIdOperador() {
		return idOperador;
	}

	public String getNomeOperador() {
		return nomeOperador;
	}

	public int getIdRegistroEntrada() {
		return idRegistroEntrada;
	}

	public int getIdBibliotecaOperacao() {
		return idBibliotecaOperacao;
	}

	/**
	 * Returns the description set by the latest alterarBibliotecaOperacao.
	 */
	public String getDescriacaoBibliotecaOperacao() {
		return descricaoBibliotecaOperacao;
	}

	public String getInstituicao() {
		// ResourceBundle.getString throws MissingResourceException if the key is absent; the same
		// holds for the next two getters.
		return configuracoes.getString("instituicao");
	}

	public String getSiglaSistema() {
		return configuracoes.getString("sigla_sistema");
	}

	public String getEnderecoServidorAplicacaoWeb() {
		return configuracoes.getString("enderecoServidorAplicacaoWeb");
	}

	public boolean isHabilitaComprovanteEmprestimo() {
		// Reads the menu item live, so a toggle takes effect on the very next operation.
		return jCheckBoxMenuItemComprovanteEmprestimo.isSelected();
	}

	public boolean isHabilitaComprovanteRenovacao() {
		return jCheckBoxMenuItemComprovanteRenovacao.isSelected();
	}

	public boolean isHabilitaComprovanteDevolucao() {
		return jCheckBoxMenuItemComprovanteDevolucao.isSelected();
	}

	public boolean isHabilitaAvisoReserva() {
		return jCheckBoxMenuItemAvisoReserva.isSelected();
	}

	public boolean isSemImpressora() {
		return jCheckBoxMenuItemSemImpressora.isSelected();
	}

	public void setSemImpressora(boolean semImpressora) {
		// Programmatic setSelected fires no ActionEvent, so the saving listener from
		// itemConfiguracao does not run and the value is written here explicitly.
		jCheckBoxMenuItemSemImpressora.setSelected(semImpressora);
		PropertiesUtil.gravaConfiguracao("sem_impressora", String.valueOf(semImpressora));
	}

	public IdentificacaoDigitalUtil getIdentificacaoDigitalUtil() {
		// A single instance created with the form and shared by everything that fetches it here.
		return identificacaoDigitalUtil;
	}

	public JPanelStatus getJPanelStatus() {
		return jPanelStatus;
	}

	// Variables declaration
	private JButton jButtonBuscarMaterial;
	/**
	 * Like the rest of this block, created only in initComponents; these fields are null until the
	 * constructor calls it.
	 */
	private JButton jButtonBuscarUsuario;
	private JButton jButtonCancelarBuscaMaterial;
	private JButton jButtonCancelarBuscaUsuario;
	private JButton jButtonCheckoutChecar;
	private JButton jButtonDesfazer;
	private JButton jButtonDevolver;
	private JButton jButtonDigital;
	private JButton jButtonEmprestar;
	private JButton jButtonRealizarOperacoes;
	private JButton jButtonRemover;
	private JButton jButtonRenovar;
	private JCheckBox jCheckBoxUsuarioExterno;
	private JCheckBoxMenuItem jCheckBoxMenuItemAvisoReserva;
	private JCheckBoxMenuItem jCheckBoxMenuItemComprovanteDevolucao;
	private JCheckBoxMenuItem jCheckBoxMenuItemComprovanteEmprestimo;
	private JCheckBoxMenuItem jCheckBoxMenuItemComprovanteRenovacao;
	private JCheckBoxMenuItem jCheckBoxMenuItemSemImpressora;
	private JComboBox<String> jComboBoxCampoBuscaUsuario;
	private JEditorPane jEditorPaneMensagens;
	private JLabel jLabelCheckoutBibliotecaMaterial;
	private JLabel jLabelCheckoutFoto;
	private JLabel jLabelCheckoutMatricula;
	private JLabel jLabelCheckoutNome;
	private JLabel jLabelCheckoutSituacao;
	private JLabel jLabelCheckoutTitulo;
	private JLabel jLabelMaterial;
	private JLabel jLabelOperador;
	private JLabel jLabelUsuario;
	private JList<String> jListEmprestimosAtivos;
	private JList<String> jListMateriaisAOperar;
	private JList<String> jListUltimasOperacoes;
	private JMenuItem jMenuItemCadastrarDigital;
	/**
	 * Status indicator shown in the status bar, exposed through getJPanelStatus.
	 */
	private JPanelStatus jPanelStatus;
	private JTabbedPane jTabbedPaneAbas;
	private JTextField jTextFieldCheckout;
	private JTextField jTextFieldMaterial;
	private JTextField jTextFieldUsuario;
	// End of variables declaration

}
