/*
 * Severity levels passed with each message to LogUtils.logarOperacoes.
 */
package br.ufrn.sigaa.biblioteca.circulacao;

public enum TipoLog {
	
	INFORMACAO,ERRO;

}
