/*
 * Serializable pair of a library id and its description, fixed at construction and read only
 * through getters, exchanged with the remote service.
 */
package br.ufrn.sigaa.biblioteca.integracao.dtos;

import java.io.Serializable;

/**
 * Biblioteca na qual o operador pode operar a circulação.
 */
public class BibliotecaDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int idBiblioteca;
	private String descricaoBiblioteca;

	public BibliotecaDTO(int idBiblioteca, String descricaoBiblioteca) {
		this.idBiblioteca = idBiblioteca;
		this.descricaoBiblioteca = descricaoBiblioteca;
	}

	public int getIdBiblioteca() {
		return idBiblioteca;
	}

	public String getDescricaoBiblioteca() {
		return descricaoBiblioteca;
	}

}
