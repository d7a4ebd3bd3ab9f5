/*
 * Serializable state of one collection item sent by the remote service: barcode, availability
 * flags, catalogue title, owning library and any active loan.
 */
package br.ufrn.sigaa.biblioteca.integracao.dtos;

import java.io.Serializable;

/**
 * Material informacional (exemplar) do acervo.
 */
public class MaterialInformacionalDto implements Serializable {

	private static final long serialVersionUID = 1L;

	public int idMaterial;
	public String codigoBarras;
	public boolean estaDisponivel;
	public boolean estaEmprestado;
	public String situacao;
	public TituloCatalograficoDto tituloDto;
	public Integer idBiblioteca;
	public String biblioteca;
	public EmprestimoDto emprestimoAtivoMaterial;

}
