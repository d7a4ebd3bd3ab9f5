package br.ufrn.sigaa.biblioteca.integracao.dtos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Resultado das operações de circulação realizadas no servidor.
 */
public class RetornoOperacoesCirculacaoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty for local instances. A deserialized instance carries whatever the server sent,
	 * which may be null.
	 */
	public List<OperacaoBibliotecaDto> operacoesRealizadas = new ArrayList<OperacaoBibliotecaDto>();
	/** Mensagens (String) a serem mostradas ao operador */
	@SuppressWarnings("rawtypes")
	public List mensagemAosUsuarios = new ArrayList<String>();
	/** Autenticação do comprovante de empréstimo */
	public String numeroAutenticacao;
	/** Autenticação do comprovante de renovação */
	public String numeroAutenticacao2;
	public EmprestimoDto emprestimoRetornado;
	public List<String> mensagensComprovanteDevolucao = new ArrayList<String>();
	public MaterialInformacionalDto materialRetornado;

	public List<OperacaoBibliotecaDto> getOperacoesRealizadas() {
		return operacoesRealizadas;
	}

}
