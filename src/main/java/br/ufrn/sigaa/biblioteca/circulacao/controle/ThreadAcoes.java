package br.ufrn.sigaa.biblioteca.circulacao.controle;

import br.ufrn.arq.util.RegistraOperacoesUsuariosUtil;
import br.ufrn.arq.util.StringUtils;
import br.ufrn.sigaa.biblioteca.circulacao.BibliotecaCirculacao;
import br.ufrn.sigaa.biblioteca.circulacao.gui.FormEmprestimo;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaAutoriozacaoChefeCirculacao;
import br.ufrn.sigaa.biblioteca.circulacao.gui.JanelaListaUsuarios;
import br.ufrn.sigaa.biblioteca.circulacao.impressora.TextPrinter;
import br.ufrn.sigaa.biblioteca.circulacao.impressora.TextPrinterFactory;
import br.ufrn.sigaa.biblioteca.circulacao.remoto.BibliotecaDelegate;
import br.ufrn.sigaa.biblioteca.integracao.dtos.EmprestimoDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.MaterialInformacionalDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.OperacaoBibliotecaDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.RetornoOperacoesCirculacaoDTO;
import br.ufrn.sigaa.biblioteca.integracao.dtos.TituloCatalograficoDto;
import br.ufrn.sigaa.biblioteca.integracao.dtos.UsuarioBibliotecaDto;
import br.ufrn.sigaa.biblioteca.integracao.exceptions.NegocioRemotoBibliotecaDesktopException;
import br.ufrn.sigaa.biblioteca.integracao.interfaces.BibliotecaCirculacaoDesktopRemoteService;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.springframework.remoting.RemoteAccessException;

/**
 * Thread usada para realiza algumas ações do cliente (circulação) sem fazer o client desktop travar.
 */
public class ThreadAcoes extends Thread {

	/** Realizar uma busca de usuário */
	public static final int ACAO_USUARIO = 1;
	/** Realizar uma busca de material */
	public static final int ACAO_MATERIAL = 2;
	/** Realizar as operações listadas na lista de materiais a serem operados */
	public static final int ACAO_OPERACOES = 3;
	/** Devolver um material */
	public static final int ACAO_DEVOLVER = 4;
	/** Desfazer uma operação */
	public static final int ACAO_DESFAZER_OPERACAO = 5;
	/** Realizar uma checkout */
	public static final int ACAO_CHECKOUT = 6;
	/** Conecta com a impressora térmica */
	public static final int ACAO_CONECTA_IMPRESSORA = 7;
	
	/** Form de empréstimo */
	private FormEmprestimo form;
	/** ação a ser realizada */
	private int acao;
	/** O operador escolheu não continuar sem a impressora */
	private boolean operacaoCanceladaPeloOperador = false;
	
	/**
	 * Construtor da classe.
	 * @param form referência para o form de empréstimo.
	 * @param acao ação a ser realizada.
	 */
	public ThreadAcoes(FormEmprestimo form, int acao) {
		this.form = form;
		this.acao = acao;
	}
	
	
	/** chama o método necessário conforme a ação especificada */
	public void run(){
		// Values other than the ACAO_ constants make the thread end without doing anything.
		switch (acao) {
		case ACAO_USUARIO:
			buscaUsuario();
			break;
		case ACAO_MATERIAL:
			buscaMaterial();
			break;
		case ACAO_OPERACOES:
			realizaOperacoes();
			break;
		case ACAO_DEVOLVER:
			devolveMaterial();
			break;
		case ACAO_DESFAZER_OPERACAO:
			solicitaAutorizacaoChefeCirculacao();
			break;
		case ACAO_CHECKOUT:
			realizaCheckout();
			break;
		case ACAO_CONECTA_IMPRESSORA:
			conectaImpressora();
			break;
		}
	}
	/** Busca o usuário cadastrado com os dados informados no campo */
	private void buscaUsuario() {
		// The previous user is kept so a cancelled search can put it back after the fields have
		// been cleared.
		UsuarioBibliotecaDto usuarioAntigo = form.getUsuario();
		form.limpaUsuario();
		form.limpaMaterial();
		form.limpaMateriaisAOperar();
		
		try{
			BibliotecaCirculacaoDesktopRemoteService controller = BibliotecaDelegate.getInstance().getCirculacaoController();
			UsuarioBibliotecaDto usuario = null;
			try {
				// A new search runs when text was typed, or when there is no previous user. With
				// an empty field and a user already loaded, the else branch reloads that same user
				// instead.
				if (!StringUtils.isEmpty(form.getTextBuscaUsuario())
						|| usuarioAntigo == null) {
					
					List<UsuarioBibliotecaDto> usuarios =  controller.buscaUsuariosCirculacaoDesktop(form.getTextBuscaUsuario(), form.getIndexCampoBuscaSelecionado(), form.getBuscarUsuarioExterno());

					if (usuarios != null && !usuarios.isEmpty()) {
						if (usuarios.size() == 1) {
							usuario = controller.populaDadosUsuario(usuarios.get(0));
							form.configuraInformacoesUsuarioEncontradoVerificandoCancelamentoOperacao(usuario);
							// Besides the pause, sleep throws InterruptedException if the thread
							// was interrupted during the remote search. A cancel issued while
							// searching therefore lands in the InterruptedException handler below.
							sleep(1); //sleep para que a busca pelo usuário mais rápida não desabilite o botão antes da sua habilitação natural.
						} else {
							JanelaListaUsuarios janelaListaUsuarios = form.getNovaJanelaListaUsuarios();
							janelaListaUsuarios.configuraDadosUsuarios(usuarios);
							BibliotecaCirculacao.getApplication().show(janelaListaUsuarios);
						}
					} else {
						// The combo index is shifted by one to match cases 1 to 5. Any other index
						// shows no message, but the fields are still cleared below.
						switch (form.getComboCampoBuscaUsuario().getSelectedIndex() + 1) {

						case 1: // CPF
							form.addMensagemErro("Usuário não encontrado", "Usuário com CPF: '" + form.getTextBuscaUsuario()	+ "' não possui conta na biblioteca ou todas as suas contas estão quitadas", true);
							break;
						case 2: // Matrícula
							form.addMensagemErro("Usuário não encontrado", "Usuário com matrícula: '" + form.getTextBuscaUsuario()	+ "' não possui conta na biblioteca ou todas as suas contas estão quitadas", true);
							break;
						case 3: // Nome
							form.addMensagemErro("Usuário não encontrado", "Usuário com nome: '" + form.getTextBuscaUsuario()	+ "' não possui conta na biblioteca ou todas as suas contas estão quitadas", true);
							break;
						case 4: // Siape
							form.addMensagemErro("Usuário não encontrado", "Usuário com Siape:'" + form.getTextBuscaUsuario()	+ "' não possui conta na biblioteca ou todas as suas contas estão quitadas", true);
							break;
						case 5: // Passaporte
							form.addMensagemErro("Usuário não encontrado", "Usuário com Passaporte:'" + form.getTextBuscaUsuario()	+ "' não possui conta na biblioteca ou todas as suas contas estão quitadas", true);
							break;
						}
						form.getCampoUsuario().requestFocus();
						form.limpaUsuario();
						form.limpaMaterial();
						form.limpaMateriaisAOperar();
						
						form.habilitaBotaoBuscaUsuario();
					}
				} else {
					// Only the id is copied, so populaDadosUsuario has to fill in every other
					// field of the reloaded user.
					UsuarioBibliotecaDto usuarioAtual = new UsuarioBibliotecaDto();
					usuarioAtual.idUsuarioBiblioteca = usuarioAntigo.idUsuarioBiblioteca;
					form.configuraInformacoesUsuarioEncontradoVerificandoCancelamentoOperacao(controller.populaDadosUsuario(usuarioAtual));
					sleep(1);
				}
			} catch (NegocioRemotoBibliotecaDesktopException nex) {
				form.setUsuario(null);
				form.addMensagemErro("Usuário sem permissão", nex.getMessage(), true);
				form.habilitaBotaoBuscaUsuario();
			} catch (RemoteAccessException e) {
				form.addMensagemErroConexao();
				form.habilitaBotaoBuscaUsuario();
			}
		}catch (InterruptedException e) {
			// Reached only from the sleep calls, so the previous user is restored and no error is
			// reported.
			form.setUsuario(usuarioAntigo);
			form.addMensagem("Busca de usuário cancelada pelo operador", false);
		} catch (Throwable t) {
			// If the remote call timed out, the screen is reset first; the error is then reported
			// by email whatever its type.
			trataTimeOutException(t);
			form.enviarEmailErro(t);
		}
	}

	/** Busca o material associado ao texto digitado no campo `CB` */
	private void buscaMaterial() {
		MaterialInformacionalDto material = null;
		// Kept so a cancelled search can restore the material that was on screen before.
		MaterialInformacionalDto materialAntigo = form.getMaterial();
		try {
			try {
				Integer valorVinculo = null;
				if(form.getUsuario() != null){
					valorVinculo = form.getUsuario().valorVinculoUsuario;
				}
				material = BibliotecaDelegate.getInstance().getCirculacaoController().findMaterialByCodigoBarras(form.getCampoMaterial().getText().trim(), valorVinculo);
			} catch (NegocioRemotoBibliotecaDesktopException nre) {
				form.addMensagemErro("Material não dosponível", nre.getMessage(), true);
				form.setMaterial(null);
				// The finally block still runs on these returns, so the material field and buttons
				// are always reset.
				return;
			} catch (RemoteAccessException e) {
				e.printStackTrace();
				form.addMensagemErroConexao();
				return;
			}
			form.setMaterial(material);
			sleep(1); // sleep para que a busca pelo material mais rápida não desabilite o botão antes da sua habilitação natural
			if (material.estaDisponivel)
				form.addMensagemSucesso("O material " + material.codigoBarras + " foi encontrado e está disponível.");
			else if (material.estaEmprestado)
				form.addMensagemSucesso("O material " + material.codigoBarras + " foi encontrado e está emprestado.");
			else
				form.addMensagemSucesso("O material " + material.codigoBarras + " se encontra: " + material.situacao);

			// Only the material is set on this temporary loan, so whether a match is found depends
			// on how EmprestimoDto equality is defined.
			EmprestimoDto emp = new EmprestimoDto();
			emp.materialDto = material;
			if(form.getMateriaisAOperar().contains(emp))
				form.addMensagemErro("Material já adicionado", "O material " + material.codigoBarras + " já está na lista de materiais a operar.", true);
		}catch (InterruptedException e) {
			form.setMaterial(materialAntigo);
			form.addMensagem("Busca de material cancelada pelo operador.", false);
			// The finally block below still runs after this return.
			return;
		}catch(Throwable t){
			trataTimeOutException(t);
			form.enviarEmailErro(t);
		} finally {
			form.preencheMaterial();
			form.getCampoMaterial().setText("");
			form.getCampoMaterial().requestFocus();
			form.getBotaoMaterial().setEnabled(true);
			form.getBotaoMaterial().setText("Buscar Material");
			form.getBotaoCancelarBuscaMaterial().setEnabled(false);
		}
	}
	
	/** Realiza as operações de empréstimo / renovação da lista de Materiais a Operar */
	@SuppressWarnings("unchecked")
	private void realizaOperacoes() {
		
		// Testa conexão a impressora térmica.
		TextPrinter impressora = testaAcessoAImpressora();
		if (operacaoCanceladaPeloOperador)
			return;
		
		String mensagemSucessoRenovacao = "";
		String mensagemSucessoEmprestimo = "";
		try {

			RetornoOperacoesCirculacaoDTO retorno = BibliotecaDelegate.getInstance().getCirculacaoController().realizarOperacoes(
					form.getMateriaisAOperar(), 
					form.getUsuario().idUsuarioBiblioteca, 
					form.getUsuario().senha, 
					form.getIdOperador(), 
					form.getIdRegistroEntrada(), 
					form.getIdBibliotecaOperacao());

			List<OperacaoBibliotecaDto> operacoesRealizadas = retorno.getOperacoesRealizadas();
			for ( OperacaoBibliotecaDto operacao  : retorno.operacoesRealizadas) {
				// Operation types used in this class: 0 is a loan, 1 is a renewal and 2 is a
				// return.
				if (operacao.tipo == 0) { // Empréstimo
					mensagemSucessoEmprestimo =  "Empréstimo Realizado com Sucesso: " + operacao.infoMaterial +
							" <strong>Prazo para Devolução </strong>: " + operacao.getPrazoFormatado() ;
					form.addMensagemSucesso(mensagemSucessoEmprestimo);
					RegistraOperacoesUsuariosUtil.getInstance().registrarOperacoesUsuario(form.getNomeOperador(), "Empréstimo solicitado para o material " + operacao.codigoBarras
							+ " realizado com sucesso. ", "", "");
				}
				if (operacao.tipo == 1)  { // Renovação
					mensagemSucessoRenovacao =  "Renovação Realizada com Sucesso: " + operacao.infoMaterial +
							" <strong>Prazo para Devolução </strong>: " + operacao.getPrazoFormatado() ;
					form.addMensagemSucesso(mensagemSucessoRenovacao);
					RegistraOperacoesUsuariosUtil.getInstance().registrarOperacoesUsuario(form.getNomeOperador(), "Renovação solicitada para o material  " + operacao.codigoBarras
							+ " realizada com sucesso. ", "", "");
				}
			}

			for(String mensagem : (List<String>) retorno.mensagemAosUsuarios)
				form.addMensagem(mensagem, true);

// Receipt lines are built without accents or HTML markup, unlike the on-screen messages above.
if (impressora != null) { // Imprime comprovante de empréstimo e renovação
	List<String> mensagensEmprestimo = new ArrayList<String>();
	List<String> mesagesRenovacao = new ArrayList<String>();
			
	for (OperacaoBibliotecaDto operacao : retorno.operacoesRealizadas) {
		if (operacao.tipo == 0) // Empréstimo
			mensagensEmprestimo.add("Emprestimo Realizado com Sucesso: " + operacao.infoMaterial + " Prazo para Devolucao: " + operacao.getPrazoFormatado());
		if (operacao.tipo == 1) // Renovação
			mesagesRenovacao.add("Renovacao Realizada com Sucesso: " + operacao.infoMaterial + " Prazo para Devolucao : " + operacao.getPrazoFormatado() );
	}
	
	// Loans are printed with numeroAutenticacao and renewals with numeroAutenticacao2. A receipt
	// is printed only when it is enabled in the form and has at least one line.
	if(form.isHabilitaComprovanteEmprestimo() && mensagensEmprestimo.size() > 0) // Comprovante de Empréstimo
		imprimeComprovanteEmprestimo(mensagensEmprestimo, retorno.numeroAutenticacao);
			
	if(form.isHabilitaComprovanteRenovacao() && mesagesRenovacao.size() > 0) // Comprovante de Renovação
		imprimeComprovanteRenovacao(mesagesRenovacao, retorno.numeroAutenticacao2);
	
} // Fim (null) impressora
		
			// The operations are stored before the list is refreshed, so the refreshed list can
			// include them.
			armazenaUltimasOperacoes(operacoesRealizadas); // Seta as últimas operações
			atualizaUltimasOperacoes(); // Atualiza a lista com as últimas operações.
			atualizaEmprestimosAtivosUsuario(); // Atualiza a lista de empréstimos ativos
			form.getPanelAbas().setSelectedIndex(0); // Vai para a aba de empréstimo
			form.limpaMaterial(); // Limpa o campo material
			form.limpaMateriaisAOperar(); // Limpa a lista de materiais a operar.
			form.getCampoMaterial().requestFocus(); // Foca o cursor no materail.
			form.getBotaoRealizarOperacoes().setText("Realizar Operações"); // muda o botão para 'Realizar Operações'
	
			
		} catch (NegocioRemotoBibliotecaDesktopException nre) {
			// On a business error the list of materials is not cleared. The failing material is
			// marked instead, so the operator can adjust the list and try again.
			nre.printStackTrace();
			form.marcaOperacoesComProblema(nre.getIdMaterialComproblema());
			form.atualizaListaMateriaisAOperar();
			form.addMensagemErro("Erro ao realizar operações", nre.getMessage(), true);
			return;
		} catch (RemoteAccessException re) {
			re.printStackTrace();
			form.addMensagemErroConexao();
			return;
		}catch (Throwable t) {
			trataTimeOutException(t);
			form.enviarEmailErro(t);
		} 		
	}

	/** Devolve o material que está na área de busca de material */
	private void devolveMaterial() {
		
		// Testa conexão a impressora térmica.
		TextPrinter impressora = testaAcessoAImpressora();
		if (operacaoCanceladaPeloOperador)
			return;
		MaterialInformacionalDto material = form.getMaterial();
		
		try {

			RetornoOperacoesCirculacaoDTO retorno = BibliotecaDelegate.getInstance().getCirculacaoController().devolverMaterial(material, form.getIdOperador(), form.getIdBibliotecaOperacao());
			EmprestimoDto eDto = retorno.emprestimoRetornado;
			
			StringBuilder mensagemDevolucao = new StringBuilder();
			// An empty barcode is used when the returned loan carries no material.
			String codigoBarras = eDto.materialDto != null ? eDto.materialDto.codigoBarras : "";
			mensagemDevolucao.append("Material ").append(codigoBarras).append(": ").append(" devolvido com sucesso. ");
			
			armazenaUltimasOperacoes(retorno.getOperacoesRealizadas()); // Armazena as operações
			
			// One due date and return date pair is appended for each operation the server
			// returned.
			if (retorno.getOperacoesRealizadas() != null) {
				for (OperacaoBibliotecaDto devolucao : retorno.getOperacoesRealizadas()) { // Mensagem com Prazo.
					mensagemDevolucao.append("<strong> Prazo: </strong>").append(devolucao.getPrazoFormatado()).append(" <strong> Data da Devolução: </strong>").append(devolucao.getDataRealizacaoFormatada());
				}
			}
			
			form.addMensagemSucesso(mensagemDevolucao.toString()); // Mensagem de Sucesso.
		
			//Acrescentando Mensagens de Devolução
			if (retorno.mensagensComprovanteDevolucao != null) {
				for(String msg : retorno.mensagensComprovanteDevolucao)
					form.addMensagemErro(null, "<strong>" + msg.replace(TOKEN_AVISO_RESERVA, "") + "</strong>", false);
			}
			
			if (retorno.mensagemAosUsuarios != null) {
				for(String mensagem : (List<String>) retorno.mensagemAosUsuarios)
					form.addMensagem(mensagem, true);
			}
			
			
			atualizaUltimasOperacoes(); // Atualiza as operações recentes.
			form.limpaMaterial(); // Limpa o campo Material.
			form.getBotaoDevolver().setText("Devolver"); // Volta para o texto padrão 
			form.getCampoMaterial().requestFocus(); // Foca o cursor em material.		
			atualizaEmprestimosAtivosUsuario(); // Atualiza os empréstimos ativos do usuário.
			
			RegistraOperacoesUsuariosUtil.getInstance().registrarOperacoesUsuario(form.getNomeOperador(), "Devolução solicitada para o material " + codigoBarras + " realizada com sucesso. ", "", "");
			
			// The same message list feeds both printouts. Lines containing TOKEN_AVISO_RESERVA go
			// to the reservation notice, and the rest go to the return receipt.
			if(impressora != null) {// Etapa de impressão.
				if(form.isHabilitaComprovanteDevolucao())
					imprimeComprovanteDevolucao(eDto, material, retorno.mensagensComprovanteDevolucao); // Imprime o comprovante de devolução.
				if(form.isHabilitaAvisoReserva())
					imprimeAvisoReservaMaterial(retorno.mensagensComprovanteDevolucao); // Imprime o comprovante de reserva.
			}//Fim (null) da impressora.
			
			
		}catch (NegocioRemotoBibliotecaDesktopException nre) { // Caso ocorra um problema de negócio
			form.addMensagemErro("Erro ao devolver material.", nre.getMessage(), true);
			form.habilitarRenovarEDevolver();
		} catch (RemoteAccessException e) { // Caso o servidor não esteja disponível.
			e.printStackTrace();
			form.addMensagemErroConexao();
			form.habilitarRenovarEDevolver();
			return;
		} catch (Throwable t) {
			trataTimeOutException(t);
			form.enviarEmailErro(t);
		}
	}

	/** Realiza o checkout do material cujo código de barras foi informado no campo de checkout */
	private void realizaCheckout() {		
		try {
			// The barcode is read before the checkout screen is cleared.
			String codigoBarrasCheckout = form.getCampoCheckoutCB().getText();
			form.limpaTelaCheckOut();
			
			BibliotecaCirculacaoDesktopRemoteService controller = BibliotecaDelegate.getInstance().getCirculacaoController();
			MaterialInformacionalDto mDTO = null;
			
			try {
				RetornoOperacoesCirculacaoDTO retorno = controller.realizaCheckout(codigoBarrasCheckout, form.getIdOperador());
				mDTO = retorno.materialRetornado;
			} catch (NegocioRemotoBibliotecaDesktopException nre) {
				form.addMensagemErro("Problema com o material", nre.getMessage(), true);
				return;
			} catch (RemoteAccessException ex) {
				ex.printStackTrace();
				form.addMensagemErroConexao();
				return;
			} finally {
				form.getCampoCheckoutCB().setText("");
				form.getCampoCheckoutCB().requestFocus();
				form.getBotaoCheckoutChecar().setText("Checar");
				form.getBotaoCheckoutChecar().setEnabled(true);				
			}
			
			// An interrupt during this pause ends the checkout silently, because the
			// InterruptedException handler is empty.
			sleep(700); // pausa antes de exibir o resultado do checkout
			
			//Se encontrou o material mostra e trata a regra de negócio
			if(mDTO != null){
				
				TituloCatalograficoDto t = mDTO.tituloDto;
				// exibe o material e avisa se já está emprestado
				String autor = t.autor != null ? " - " + t.autor : "";
				String ano = t.ano != null ? " - " + t.ano : "";
				String edicao = t.edicao != null ? " - " + t.edicao : "";
				String titulo = t.titulo != null ? t.titulo.toUpperCase() : "";
				String codigoBarras = mDTO.codigoBarras;
				
				form.getLabelCheckoutTitulo().setText("<html>(" + codigoBarras + ") <strong>" + titulo + "</strong>" + autor + ano + edicao + "</html>");
				
				// mDTO.idBiblioteca must not be null, because equals is called on it.
				if(mDTO.idBiblioteca.equals(form.getIdBibliotecaOperacao())) {
					form.getLabelCheckoutBibliotecaMaterial().setText("<html> " + mDTO.biblioteca + "</html>");					
				}else{
					form.getLabelCheckoutBibliotecaMaterial().setText("<html> " + mDTO.biblioteca 
							+ " " +
							"<span style=\"font-weight:bold; color: #AA0000;\"> (Este material não pertence a esta biblioteca )  "+"</span>"
							+" </html>");
				}
				
				// Se ele não tem um empréstimo ativo é por que não esta emprestado.
				if(mDTO.emprestimoAtivoMaterial == null){
					form.getLabelCheckoutSituacao().setText("<html><h1 color='#AA0000'>Saída Negada (Este material não está emprestado)</h1></html>");
				}else{

					// Status 2 é estado emprestado em atraso. 
					if( mDTO.emprestimoAtivoMaterial.status == EmprestimoDto.STATUS_ATRASADO && mDTO.idBiblioteca.equals(form.getIdBibliotecaOperacao())){
						form.getLabelCheckoutSituacao().setText("<html><h1 color='#AA0000'>Saída Negada (Este material está emprestado mas o empréstimo está atrasado)</h1></html>");
					}else{
						form.getLabelCheckoutSituacao().setText("<html><h1 color='#00AA00'>Saída Permitida</h1></html>");
					}
					
					// SIAPE takes precedence over matrícula. A borrower with neither is shown as
					// an external user.
					String codigo = null;
					if(mDTO.emprestimoAtivoMaterial.usuario.siape != null){
						codigo = mDTO.emprestimoAtivoMaterial.usuario.siape + "";
					} else if(mDTO.emprestimoAtivoMaterial.usuario.matricula != null){
						codigo = mDTO.emprestimoAtivoMaterial.usuario.matricula + "";
					}
					if(codigo == null){
						form.getLabelCheckoutMatricula().setText("<html><strong>Usuário Externo</strong></html>");
					}else{
						form.getLabelCheckoutMatricula().setText("<html><strong>Matrícula:</strong> " + codigo + "</html>");
					}
					
					form.getLabelCheckoutNome().setText("<html><strong>Nome:</strong> " + mDTO.emprestimoAtivoMaterial.usuario.nome + "</html>");
					
					//Carregar e exibir imagem do usuário
					if(mDTO.emprestimoAtivoMaterial.usuario.idFoto != null){
						// The photo URL includes a key generated by the remote controller for this
						// photo id.
						String stringFoto = "<html><img width='100' height='130' src='"+form.getEnderecoServidorAplicacaoWeb()+
								"/verArquivo?idArquivo=" + mDTO.emprestimoAtivoMaterial.usuario.idFoto  +
								"&key=" + controller.generateFotoKey( mDTO.emprestimoAtivoMaterial.usuario.idFoto) +
								"&salvar=false'></html>";
								
						form.getLabelCheckoutFoto().setText(stringFoto);
					}else{
						String stringFoto = "<html><img width='100' height='130' src='"+form.getEnderecoServidorAplicacaoWeb()+"/img/no_picture.png'></html>";
								
						form.getLabelCheckoutFoto().setText(stringFoto);
					}
				}
			} else {
				//Não encontrou o material
				form.limpaTelaCheckOut();
				form.addMensagemErro("Material não encontrado", "Não foi encontrado o material para o código de barras informado.", true);
			}

		}catch (InterruptedException e) {
		}catch(Throwable t){
			trataTimeOutException(t);
			form.enviarEmailErro(t);
		}
	
	}
	
	/**
	 * This only opens the authorization window. The undo itself runs in desfazerOperacao, which
	 * receives that window and the chief's login and password.
	 */
	private void solicitaAutorizacaoChefeCirculacao() {
		new JanelaAutoriozacaoChefeCirculacao(this);
	}
	
	/**
	 * Desfaz uma operação de empréstimo, renovação ou devolução no sistema
	 * @param frame
	 * @param loginChefe
	 * @param senhaChefe
	 */
	public void desfazerOperacao(JanelaAutoriozacaoChefeCirculacao frame, String loginChefe, String senhaChefe) {
		
		int posicaoElementoSeleiconado = form.getListUltimasOperacoes().getSelectedIndex();
		OperacaoBibliotecaDto[] operacoes = form.getOperacoes();
		
		// Verifica a Quantidade de Operações Não Nulas.
		int qtdOperacoesNaoNulas = 0;
		// The count is treated as the number of filled slots, on the assumption that they are
		// packed from index 0 the way armazenaUltimasOperacoes fills them.
		for (int i = 0 ; i < operacoes.length; i++) { // Somando as operacoes não nulas
			if( operacoes[i] != null ){
				qtdOperacoesNaoNulas++;
			}
		}
		
		try{

			// Caso o item esteja fora dos limites da lista de operacoes
			if(posicaoElementoSeleiconado < 0 || posicaoElementoSeleiconado >= operacoes.length) {
				form.addMensagemErro(" Selecione uma Operação", "Selecione uma operação realizada para que o estorno seja eralizado.", true);
				return;
			}
			
			// Operação a ser desfeita.
			OperacaoBibliotecaDto op = operacoes[qtdOperacoesNaoNulas - 1 - posicaoElementoSeleiconado];
			
			// Sent to the server as "name version" built from the JVM system properties.
			String operacionalSystem = System.getProperty("os.name") + " "	+ System.getProperty("os.version");
			
			String descricaoOperacao = "";
			if (op.tipo == 0 ) { // Empréstimo
				descricaoOperacao = " Empréstimo ";
			}
			if(op.tipo == 1) { // Renovação
				descricaoOperacao = " Renovação ";
			}
			if(op.tipo == 2) { // Devolução
				descricaoOperacao = " Devolução ";
			}
			
			// The request is logged before the remote call, so it is recorded even when the undo
			// fails.
			RegistraOperacoesUsuariosUtil.getInstance().registrarOperacoesUsuario(form.getNomeOperador(), "Solicitou Desfazer o(a) " + descricaoOperacao +  " do Material", op.codigoBarras, null);
			
			BibliotecaDelegate.getInstance().getCirculacaoController().desfazOperacao(op.idEmprestimo, op.tipo, loginChefe, senhaChefe, form.getIdOperador(), operacionalSystem);
		
			// Uses the same array index as the operation that was just undone, so the entry
			// removed is the one sent to the server.
			deslogarOperacao(qtdOperacoesNaoNulas - 1 - posicaoElementoSeleiconado); // Deloga a operação.
			atualizaUltimasOperacoes(); // Reseta a lista
			form.addMensagemSucesso("Operação desfeita com sucesso");
			atualizaEmprestimosAtivosUsuario(); // Atualiza a lista de empréstimos ativos.
			RegistraOperacoesUsuariosUtil.getInstance().registrarOperacoesUsuario(form.getNomeOperador(), "Estorno do(a) "	+ descricaoOperacao + " para o material " + op.codigoBarras + " realizada com sucesso. ", "", "");
			
			frame.dispose(); // Fecha a janela de Login e Senha
		} catch (NegocioRemotoBibliotecaDesktopException ne) { // Exceção personalizada.
			form.addMensagemErro("Erro ao desfazer operação", ne.getMessage(), true);
					ne.printStackTrace();
			// The typed credentials are cleared before the window is closed.
			frame.getCampoLogin().setText("");
			frame.getCampoSenha().setText("");
			frame.dispose();
		} catch (RemoteAccessException e) { // Caso o servidor não esteja disponível 
			e.printStackTrace();
			form.addMensagemErroConexao();
			return;
		}catch(Throwable t){
			trataTimeOutException(t);
			form.enviarEmailErro(t);
		} 
	}	
	
	/**
	 * Método responsável por testar e conectar a impressora térmica para as atividades gerais.
	 * @return uma instância de impressora caso esteja conectada.
	 */
	private TextPrinter testaAcessoAImpressora() {
		// Null here means nothing gets printed. That happens when the machine is marked as having
		// no printer, when connecting fails, or when the operator chooses to continue without one.
		// When the operator chooses not to continue, operacaoCanceladaPeloOperador stops the caller.
		TextPrinter impressora = null;
		try {
			//Se a máquina não foi marcada como sem impressora, tenta conectar com ela
			if (!form.isSemImpressora())
				impressora = TextPrinterFactory.getPrinter(false);
		} catch (Exception e) {
		}
		
		//Sem impressora, o operador escolhe se continua sem imprimir o comprovante
		if(impressora == null){ // Não encontrando a impressora.
			// showOptionDialog returns the index of the chosen button: "Sim" is 0 (YES_OPTION) and
			// "Não" is 1 (NO_OPTION). Closing the dialog returns CLOSED_OPTION, which is treated
			// like "Sim".
			int r = JOptionPane.showOptionDialog(null, "A impressora não está disponível. Deseja continuar com a devolução, sem a impressão do comprovante?",
					"Impressora Indisponível",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null,
					new String[] { "Sim", "Não" }, "Não");
			if( r == JOptionPane.NO_OPTION){
				form.limpaMaterial();
				form.getBotaoDevolver().setText("Devolver");
				form.addMensagemErro("", "Devolução cancelada pelo operador", false);
				operacaoCanceladaPeloOperador = true;
				return null;
			}
		}
		return impressora;
	}

	/**
	 * Método responsável por conectar com a impressora térmica para as atividades gerais.
	 */
	private void conectaImpressora() {
			//Verifica se tem uma impressora na máquina
			try {
				// A missing native library raises UnsatisfiedLinkError. In that case the machine
				// is flagged so that testaAcessoAImpressora no longer tries to connect. Other
				// failures leave the flag unchanged.
				TextPrinterFactory.getPrinter(true);
			} catch (java.lang.UnsatisfiedLinkError e1) {
				form.setSemImpressora(true);
			} catch (Exception e) {
				//Erro não fatal, os recursos de impressão é que não estão disponíveis
			}
	}
	
	/**
	 * Imprime os dados do comprovante de empréstimo das operações realizadas pelo usuário.
	 * @param mensagemSucessoEmprestimo
	 * @param numeroAutenticacao
	 */
	public void imprimeComprovanteEmprestimo(List<String> mensagemSucessoEmprestimo, String numeroAutenticacao){
		try{
			// Print failures whose message starts with one of the listed prefixes are ignored. Any
			// other IOException is rethrown to the outer handler, which reports it by email. A
			// null message causes a NullPointerException, and that is reported the same way.
			try {
				// Imprime o comprovante de empréstimo.
				TextPrinter impressora = TextPrinterFactory.getPrinter(false);
				
				impressora.imprimirComprovanteEmprestimo(
						form.getNomeOperador(), 
						form.getUsuario().cpf, 
						form.getUsuario().siape, 
						form.getUsuario().matricula, 
						form.getUsuario().nome, 
						mensagemSucessoEmprestimo, 
						numeroAutenticacao);
				impressora.imprimirCabecalho(
						form.getInstituicao(), 
						form.getSiglaSistema(),
						form.getDescriacaoBibliotecaOperacao());
				
			} catch (IOException e) {
				//Erro não fatal, os recursos de impressão é que não estão disponíveis
				if(! (e.getMessage().startsWith("O dispositivo n")
						|| e.getMessage().startsWith("Recurso solicitado em uso") 
						|| e.getMessage().startsWith("Impressora sem papel")))
					throw e;
			}
		}catch(Throwable t){
			trataTimeOutException(t);
			form.enviarEmailErro(t);
		}
	}
	
	/**
	 * Imprime os dados do comprovante de renovação das operações realizadas pelo usuário.
	 * @param mensagemSucessoRenovacao
	 * @param numeroAutenticacao
	 */
	public void imprimeComprovanteRenovacao(List<String> mensagemSucessoRenovacao, String numeroAutenticacao){
		try{
			try {
				// Imprime o comprovante de renovação.
				TextPrinter impressora = TextPrinterFactory.getPrinter(false);
				
				impressora.imprimirComprovanteRenovacao(
						form.getNomeOperador(), 
						form.getUsuario().cpf, 
						form.getUsuario().siape, 
						form.getUsuario().matricula, 
						form.getUsuario().nome, 
						mensagemSucessoRenovacao, 
						numeroAutenticacao);
				impressora.imprimirCabecalho(
						form.getInstituicao(), 
						form.getSiglaSistema(),
						form.getDescriacaoBibliotecaOperacao());
				
			} catch (IOException e) {
				//Erro não fatal, os recursos de impressão é que não estão disponíveis
				if(! (e.getMessage().startsWith("O dispositivo n")
						|| e.getMessage().startsWith("Recurso solicitado em uso") 
						|| e.getMessage().startsWith("Impressora sem papel")))
					throw e;
			}
		}catch(Throwable t){
			trataTimeOutException(t);
			form.enviarEmailErro(t);
		}
	}
	
	/**
	 * Imprime o comprovante de devolução do material na impressora térmica 
	 * @param emprestimo 		 Empréstimo devolvido
	 * @param material  		 Material devolvido na operacao
	 */
	public void imprimeComprovanteDevolucao(EmprestimoDto emprestimo, MaterialInformacionalDto material, List<String> mensagensComprovanteDevolucao){
		
		//Os avisos de reserva são impressos à parte, então ficam fora do comprovante de devolução.
		List<String> mensagensComprovanteRealmenteDeDevolucao = new ArrayList<String>();
		// Reservation notices are printed separately, so any line containing the token is left out
		// of the return receipt.
		if(mensagensComprovanteDevolucao != null){
			for(String mensagemComprovante : mensagensComprovanteDevolucao)
				if(!mensagemComprovante.contains(TOKEN_AVISO_RESERVA))
					mensagensComprovanteRealmenteDeDevolucao.add(mensagemComprovante);
		}
		
		try{
			try {
				// Imprime o comprovante de devolução
					TextPrinter impressora = TextPrinterFactory.getPrinter(false);
					
					String dataDevolucao = "";
					String prazo = "";
					
					if(emprestimo.dataDevolucaoFormatado != null){
						dataDevolucao = emprestimo.dataDevolucaoFormatado;
					}
					
					if(emprestimo.prazoFormatado != null){
						prazo = emprestimo.prazoFormatado;
					}
					
					impressora.imprimirComprovanteDevolucao(
							emprestimo.usuario.cpf, 
							emprestimo.usuario.siape, 
							emprestimo.usuario.matricula, 
							emprestimo.usuario.nome, 
							emprestimo.materialDto.codigoBarras, 
							emprestimo.materialDto.tituloDto.titulo, 
							emprestimo.materialDto.tituloDto.autor, 
							prazo, 
							dataDevolucao, 
							mensagensComprovanteRealmenteDeDevolucao , 
							form.getNomeOperador(), 
							emprestimo.numeroAutenticacao);	
					impressora.imprimirCabecalho(
							form.getInstituicao(), 
							form.getSiglaSistema(),
							form.getDescriacaoBibliotecaOperacao());
					
			} catch (IOException e) {
				//Erro não fatal, os recursos de impressão é que não estão disponíveis
				if(! (e.getMessage().startsWith("O dispositivo n")
						|| e.getMessage().startsWith("Recurso solicitado em uso") 
						|| e.getMessage().startsWith("Impressora sem papel")))
					throw e;
			}
		}catch(Throwable t){
			trataTimeOutException(t);
			form.enviarEmailErro(t);
		}
	}
	
	/**
	 * Imprime os comprovantes de reserva do material devolvido.
	 * @param mensagensComprovanteDevolucao
	 */
	public void imprimeAvisoReservaMaterial(List<String> mensagensComprovanteDevolucao){

		// Recuperando as "falas" de cada material reservado.
		List<String> avisosReservaMaterial = new ArrayList<String>();
		// The token is removed from each reservation notice before it is printed.
		if(mensagensComprovanteDevolucao != null){
			for(String mensagemComprovante : mensagensComprovanteDevolucao)
				if(mensagemComprovante.contains(TOKEN_AVISO_RESERVA))
					avisosReservaMaterial.add(mensagemComprovante.replace(TOKEN_AVISO_RESERVA, ""));
		}

		//Imprimindo somente se houverem avisos para imprimir.
		if(avisosReservaMaterial.size() > 0)
			
				try{
				try {
					// Imprime o(s)comprovante(s) de reserva(s).
						TextPrinter impressora = TextPrinterFactory.getPrinter(false);
						impressora.imprimirAvisoReservaMaterial(form.getNomeOperador(), avisosReservaMaterial);
						impressora.imprimirCabecalho(form.getInstituicao(), form.getSiglaSistema(),	form.getDescriacaoBibliotecaOperacao());
				} catch (IOException e) {
					//Erro não fatal, os recursos de impressão é que não estão disponíveis
					if(! (e.getMessage().startsWith("O dispositivo n")
							|| e.getMessage().startsWith("Recurso solicitado em uso") 
							|| e.getMessage().startsWith("Impressora sem papel")))
						throw e;
				}
				}catch(Throwable t){
					trataTimeOutException(t);
					form.enviarEmailErro(t);
				}
				
	}
	
	/**
	 * Marker inside a return message that identifies it as a reservation notice rather than a
	 * return receipt line.
	 */
	static public final String TOKEN_AVISO_RESERVA = "#TOKEN_AVISO_RESERVA#";
	
	/** Guarda as últimas operações realizadas pelo usuário
	 * @param operacoesRealizadas
	 */
	public void armazenaUltimasOperacoes(List<OperacaoBibliotecaDto> operacoesRealizadas) {
		OperacaoBibliotecaDto[] operacoes = form.getOperacoes();
		
		for(OperacaoBibliotecaDto op :operacoesRealizadas){
			for (int i = 0 ; i < operacoes.length; i++) {

				if( operacoes[i] == null ){ // Adicionando a operação na primeira posição livre do vetor de operacoes 
					operacoes[i] = op;
					break;
				}

				// Once the array is full, every entry moves one slot left and the oldest is
				// dropped. With length 5, slots 1..4 move to 0..3 and the new operation goes into
				// slot 4. Because the null test above runs first, a free last slot is filled
				// before any shifting happens.
				if(i == operacoes.length-1) { // Vetor cheio: desloca as operações, descartando a mais antiga, e adiciona a mais recente no final.
					for(int j = 0; j < operacoes.length - 1; j++) { 
						operacoes[j] = operacoes[j + 1];
					}
					operacoes[operacoes.length - 1] = op;
					break;
				}
			}
		}
	}
	
	/**
	 * remove a opração do form 
	 * @param posicaoNaListaOperacao
	 */
	private void deslogarOperacao(int posicaoNaListaOperacao) {
		OperacaoBibliotecaDto[] operacoes = form.getOperacoes();

		// Closes the gap at the removed position by moving each later operation one slot to the
		// left, and empties the last slot. It uses the same array index that desfazerOperacao
		// computed for the operation it undid.
		for(int i = posicaoNaListaOperacao; i < operacoes.length - 1; i++) {
			operacoes[i] = operacoes [i + 1];
		}
		operacoes[operacoes.length - 1] = null;
	}
	
	/**
	 * Trata problemas de timeout ao acessar a aplicação
	 * @param t
	 */
	private void trataTimeOutException(Throwable t){
		// Only a SocketTimeoutException that is the direct cause is handled here. The operation
		// may already have completed on the server, so the form is reset and the loans are
		// reloaded.
		if(t.getCause() instanceof SocketTimeoutException){
			form.addMensagemErro("Tempo da Operação Esgotado", "A resposta da operação solicitada demorou muito tempo, verifique se ela não já ocorreu. Caso ainda não tenha sido executada, tente executá-la novamente.", true);
			form.limpaMateriaisAOperar();
			form.limpaMaterial();
			atualizaEmprestimosAtivosUsuario();
			form.habilitaOperacoesUsuarioPodeFazer();
			form.habilitaBotaoBuscaMaterial();
			form.habilitaBotaoBuscaUsuario();
			form.getPanelAbas().setSelectedIndex(0);
		}
	}
	
	/**
	 * Atualiza os empréstimos ativos do usuário (que ficam na aba empréstimos).
	 */
	private void atualizaEmprestimosAtivosUsuario() {
		UsuarioBibliotecaDto usuarioAtual = form.getUsuario();
		if(usuarioAtual != null){
			try {
				// Reloads the active loans from the server. Nothing is done when no user is
				// loaded.
				usuarioAtual.emprestimos = BibliotecaDelegate.getInstance().getCirculacaoController().findEmprestimosAtivosUsuario(usuarioAtual.idUsuarioBiblioteca);
				form.setUsuario(usuarioAtual); //Resfresca o Usuário no form
				form.preencheEmprestimosAtivos();
			} catch (NegocioRemotoBibliotecaDesktopException nre) {
				form.addMensagemErro("", nre.getMessage(), false);
			} catch (RemoteAccessException e) {
				e.printStackTrace();
				form.addMensagemErroConexao();
				return;
			}catch (Throwable t) {
				form.enviarEmailErro(t);
			}
		}	
	}
	
	/**
	 * Atualiza a lista com as últimas operações de empréstimo/devolução/renovação
	 */
	private void atualizaUltimasOperacoes() {
		form.mostraUltimaOperacoesUsuario();
	}
}
