package br.ufrn.arq.util;

import br.ufrn.sigaa.biblioteca.circulacao.TipoLog;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Classe para auxiliar na gerencia de logs em arquivos
 */
public class LogUtils {


	/** Nome do arquivo que guarda informacoes da aplicacao */
	public static final String NOME_ARQUIVOS_LOG_APLICACAO = "informacoes_aplicacao.txt";
	/** Formato da data */
	public static final SimpleDateFormat formatadorData = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	/** Caracter de fim de linha */
	private static final String fimDelinha = "\r\n";
	/** Arquivo que mantem o log de operacoes */
	private static PrintWriter arquivoLog = null;

	/**
	 * Abre o arquivo de log
	 * @param habilitaAdicionarInformacoes habilita a adicao de informacoes
	 */
	public static void inicarLog(boolean habilitaAdicionarInformacoes) {
		try {
			// Autoflush covers only println, printf and format, so the write calls below stay
			// buffered until finalizarLog flushes. The boolean appends to the file when true and
			// truncates it when false. On IOException arquivoLog keeps its earlier value, and the
			// logging methods then skip the file.
			arquivoLog = new PrintWriter(new BufferedWriter(new FileWriter(NOME_ARQUIVOS_LOG_APLICACAO, habilitaAdicionarInformacoes)), true);
		} catch (IOException e) {
		}
	}

	/**
	 * Finaliza a operação de log
	 */
	public static void finalizarLog() {
		if (arquivoLog != null) {
			arquivoLog.flush();
			arquivoLog.close();
			// Resetting to null lets the other methods skip the file and lets inicarLog open it
			// again.
			arquivoLog = null;
		}
	}

	/**
	 * Adiciona um cabecalho para delimitar blocos de informacao
	 */
	public static void logarCabecalho(){
		if (arquivoLog != null) {
			arquivoLog.write("*****************************************************************************************************" + fimDelinha);
			arquivoLog.write("***                Registro com as informações da última execução da aplicação                    *** " + fimDelinha);
			arquivoLog.write("***                 Iniciando o módulo de circulação em: " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss ").format(new Date()) + "                     ***" + fimDelinha);
			arquivoLog.write("*****************************************************************************************************" + fimDelinha);
		}
	}

	/**
	 * Imprimi um conjunto de linhas em branco
	 * @param quantidadeLinhas número de linhas que serão imprimidas
	 */
	public static void imprimirLinhasEmBranco(int quantidadeLinhas){
		if (arquivoLog != null) {
			for (int i=0;i<quantidadeLinhas;i++) 
				arquivoLog.write(fimDelinha);
		}
	}

	/**
	 * Registra algumas operacoes
	 * 
	 * @param informacao
	 * @param tipoLog
	 */
	public static void logarOperacoes(String informacao, TipoLog tipoLog){
		String infoTipo = "";
		// Only non-empty text is trimmed; any other value goes through as given.
		String informacaoTemp = StringUtils.notEmpty(informacao) ? informacao.trim() : informacao;

		// Any tipoLog other than these two leaves the prefix empty.
		if (tipoLog == TipoLog.INFORMACAO) 
			infoTipo = "[INFO " + formatadorData.format(new Date()) + "]   ";
		if (tipoLog == TipoLog.ERRO) 
			infoTipo = "[ERRO " + formatadorData.format(new Date()) + "]   ";

		if (arquivoLog != null) arquivoLog.write(infoTipo + informacaoTemp + fimDelinha);
		// The console copy is printed even when no file is open.
		System.out.print(infoTipo + informacaoTemp + fimDelinha);
	}







}
