/*
 * Writes plain-text receipts to a thermal printer by opening the named device as an output file.
 * Each public method builds its text in a StringBuilder with CR LF line endings and hands it to
 * imprimir. imprimir adds a dashed separator, encodes the text as ISO-8859-1 and flushes it at
 * once. Loan and renewal receipts share one layout through imprimirComprovante and differ only in
 * their title line. Return receipts, reservation notices and the header each build their own
 * layout.
 */
package br.ufrn.sigaa.biblioteca.circulacao.impressora;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Impressora térmica de texto: os comprovantes são escritos em texto simples na porta da impressora.
 */
public class TextPrinter {

	/**
	 * Every line ends in CR LF, carriage return then line feed, including the separator line.
	 */
	private static final String FIM_LINHA = "\r\n";
	private static final String SEPARADOR = "----------------------------------------";

	/** Porta (dispositivo) da impressora */
	private OutputStream porta;

	/**
	 * Abre a porta da impressora.
	 * @param nomePorta nome do dispositivo da impressora
	 * @throws IOException quando o dispositivo não pode ser aberto
	 */
	public TextPrinter(String nomePorta) throws IOException {
		try {
			// A null port name is thrown inside the try, so it gets the same "device not found"
			// message as a device that fails to open, with "null" as the port.
			if (nomePorta == null)
				throw new IOException();
			// Opening in append mode does not truncate the target, so output only ever adds to
			// what is already there.
			porta = new FileOutputStream(nomePorta, true);
		} catch (IOException e) {
			throw new IOException("O dispositivo não foi encontrado na porta: " + nomePorta);
		}
	}

	public void imprimirComprovanteEmprestimo(String operador, Long cpf, Integer siape, Long matricula, String nome, List<String> linhas, String autenticacao) throws IOException {
		imprimirComprovante("COMPROVANTE DE EMPRESTIMO", operador, cpf, siape, matricula, nome, linhas, autenticacao);
	}

	public void imprimirComprovanteRenovacao(String operador, Long cpf, Integer siape, Long matricula, String nome, List<String> linhas, String autenticacao) throws IOException {
		imprimirComprovante("COMPROVANTE DE RENOVACAO", operador, cpf, siape, matricula, nome, linhas, autenticacao);
	}

	public void imprimirComprovanteDevolucao(Long cpf, Integer siape, Long matricula, String nome, String codigoBarras, String titulo, String autor,
			String prazo, String dataDevolucao, List<String> linhas, String operador, String autenticacao) throws IOException {
		StringBuilder texto = new StringBuilder();
		// Unlike loan and renewal receipts, the return receipt puts the user first and the
		// operator near the end.
		texto.append("COMPROVANTE DE DEVOLUCAO").append(FIM_LINHA);
		texto.append(identificacaoUsuario(cpf, siape, matricula, nome));
		texto.append("Material: ").append(codigoBarras).append(FIM_LINHA);
		// With titulo "X" and autor null the line reads "X"; with autor "Y" it reads "X - Y".
		texto.append(titulo).append(autor != null ? " - " + autor : "").append(FIM_LINHA);
		texto.append("Prazo: ").append(prazo).append(FIM_LINHA);
		texto.append("Devolucao: ").append(dataDevolucao).append(FIM_LINHA);
		for (String linha : linhas)
			texto.append(linha).append(FIM_LINHA);
		texto.append("Operador: ").append(operador).append(FIM_LINHA);
		texto.append("Autenticacao: ").append(autenticacao).append(FIM_LINHA);
		imprimir(texto);
	}

	public void imprimirAvisoReservaMaterial(String operador, List<String> avisos) throws IOException {
		StringBuilder texto = new StringBuilder("AVISO DE RESERVA").append(FIM_LINHA);
		for (String aviso : avisos)
			texto.append(aviso).append(FIM_LINHA);
		texto.append("Operador: ").append(operador).append(FIM_LINHA);
		imprimir(texto);
	}

	public void imprimirCabecalho(String instituicao, String sigla, String biblioteca) throws IOException {
		imprimir(new StringBuilder(instituicao).append(FIM_LINHA).append(sigla).append(" - ").append(biblioteca).append(FIM_LINHA));
	}

	private void imprimirComprovante(String tituloComprovante, String operador, Long cpf, Integer siape, Long matricula, String nome, List<String> linhas, String autenticacao) throws IOException {
		StringBuilder texto = new StringBuilder(tituloComprovante).append(FIM_LINHA);
		texto.append("Operador: ").append(operador).append(FIM_LINHA);
		texto.append(identificacaoUsuario(cpf, siape, matricula, nome));
		for (String linha : linhas)
			texto.append(linha).append(FIM_LINHA);
		texto.append("Autenticacao: ").append(autenticacao).append(FIM_LINHA);
		imprimir(texto);
	}

	private String identificacaoUsuario(Long cpf, Integer siape, Long matricula, String nome) {
		// SIAPE wins over matrícula, which wins over CPF. With siape null, matricula 2020 and a
		// CPF present, the line is "Matricula: 2020". If all three are null, an empty line follows
		// the name.
		String identificacao = siape != null ? "SIAPE: " + siape : matricula != null ? "Matricula: " + matricula : cpf != null ? "CPF: " + cpf : "";
		return "Usuario: " + nome + FIM_LINHA + identificacao + FIM_LINHA;
	}

	/** Escreve o texto na porta da impressora, seguido de um separador */
	private void imprimir(StringBuilder texto) throws IOException {
		texto.append(SEPARADOR).append(FIM_LINHA);
		// Characters that ISO-8859-1 cannot represent are replaced by '?' during getBytes.
		porta.write(texto.toString().getBytes(StandardCharsets.ISO_8859_1));
		// Flushing after each text sends every receipt to the printer immediately, instead of
		// leaving it in a buffer.
		porta.flush();
	}

}
