package br.ufrn.sigaa.biblioteca.integracao.dtos;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Dados do usuário da biblioteca trocados com o servidor.
 */
public class UsuarioBibliotecaDto implements Serializable {

	private static final long serialVersionUID = 1L;

	public int idUsuarioBiblioteca;
	public String nome;
	public Long cpf;
	public Long matricula;
	/**
	 * Boxed identifiers are null when absent. The receipts print the first non-null one, in the
	 * order SIAPE, matrícula, CPF.
	 */
	public Integer siape;
	public String passaporte;
	public Date dataNascimento;
	public Integer idFoto;
	public Integer valorVinculoUsuario;
	/** Resumo MD5 (hexadecimal) da senha do usuário */
	public String senha;
	/**
	 * Raw fingerprint bytes, or null when not registered.
	 */
	public byte[] digitalDedoDireito;
	public byte[] digitalDedoEsquerdo;
	/** Empréstimos ativos do usuário */
	public List<EmprestimoDto> emprestimos;

}
