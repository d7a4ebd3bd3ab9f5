package br.ufrn.sigaa.biblioteca.integracao.exceptions;

/**
 * Erro de negócio informado pelo servidor da biblioteca à aplicação desktop.
 */
public class NegocioRemotoBibliotecaDesktopException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Material que impediu a realização das operações */
	private int idMaterialComproblema;

	public NegocioRemotoBibliotecaDesktopException(String mensagem) {
		super(mensagem);
	}

	public NegocioRemotoBibliotecaDesktopException(String mensagem, int idMaterialComproblema) {
		super(mensagem);
		this.idMaterialComproblema = idMaterialComproblema;
	}

	public int getIdMaterialComproblema() {
		return idMaterialComproblema;
	}

}
