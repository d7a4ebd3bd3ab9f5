package br.ufrn.sigaa.biblioteca.integracao.dtos;

import java.io.Serializable;
import java.util.Objects;

/**
 * Empréstimo de um material, ou material a ser operado na lista de materiais a operar.
 */
public class EmprestimoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Status do empréstimo em atraso */
	public static final int STATUS_ATRASADO = 2;

	public MaterialInformacionalDto materialDto;
	public UsuarioBibliotecaDto usuario;
	public int status;
	public String prazoFormatado;
	public String dataDevolucaoFormatado;
	public String numeroAutenticacao;

	/** Dois empréstimos são iguais quando são do mesmo material (mesmo código de barras). */
	@Override
	public boolean equals(Object obj) {
		// Equality ignores user, status and dates, so a set or list check holds one entry per
		// barcode. Two instances with no material, or with a null barcode, are equal.
		return obj instanceof EmprestimoDto && Objects.equals(codigoBarras(), ((EmprestimoDto) obj).codigoBarras());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(codigoBarras());
	}

	private String codigoBarras() {
		return materialDto == null ? null : materialDto.codigoBarras;
	}

}
