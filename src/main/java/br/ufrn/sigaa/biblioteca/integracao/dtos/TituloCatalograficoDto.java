package br.ufrn.sigaa.biblioteca.integracao.dtos;

import java.io.Serializable;

/**
 * Título catalográfico ao qual os materiais pertencem.
 */
public class TituloCatalograficoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	public String titulo;
	public String autor;
	/**
	 * Kept as text and never parsed as numbers.
	 */
	public String ano;
	public String edicao;

}
