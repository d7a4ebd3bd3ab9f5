package br.ufrn.arq.util;

/**
 * Classe utilitária para o tratamento de Strings.
 */
public class StringUtils {

	/**
	 * Verifica se a String é nula ou contém apenas espaços em branco.
	 * @param texto
	 * @return
	 */
	public static boolean isEmpty(String texto) {
		return texto == null || texto.trim().length() == 0;
	}

	/**
	 * Verifica se a String possui algum caractere diferente de espaço em branco.
	 * @param texto
	 * @return
	 */
	public static boolean notEmpty(String texto) {
		// True only for a non-null string with at least one non-blank character.
		return !isEmpty(texto);
	}

}
