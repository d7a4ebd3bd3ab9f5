package br.ufrn.sigaa.biblioteca.integracao.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Operador autenticado no login da aplicação de circulação.
 */
public class OperadorDto implements Serializable {

	private static final long serialVersionUID = 1L;

	public int idOperador;
	public String nome;
	/** Registro da entrada do operador no sistema */
	public int idRegistroEntrada;
	/** Papéis do operador no formato 'idPapel_idBiblioteca' */
	public List<String> papeis;
	/** Bibliotecas nas quais o operador possui algum papel */
	public List<BibliotecaDTO> bibliotecas;

}
