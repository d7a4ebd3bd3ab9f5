package br.ufrn.sigaa.biblioteca.integracao.dtos;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Operação de circulação realizada: empréstimo (0), renovação (1) ou devolução (2).
 */
public class OperacaoBibliotecaDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 empréstimo, 1 renovação, 2 devolução.
	 */
	public int tipo;
	public int idEmprestimo;
	public String codigoBarras;
	public String infoMaterial;
	/** Prazo para a devolução */
	public Date prazo;
	/** Data em que a operação foi realizada */
	public Date dataRealizacao;

	/**
	 * Returns an empty string when null. Otherwise dd/MM/yyyy in the JVM's default time zone. A
	 * new formatter is built per call.
	 */
	public String getPrazoFormatado() {
		return prazo == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(prazo);
	}

	public String getDataRealizacaoFormatada() {
		// Same as the deadline, with hours and minutes added.
		return dataRealizacao == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(dataRealizacao);
	}

}
